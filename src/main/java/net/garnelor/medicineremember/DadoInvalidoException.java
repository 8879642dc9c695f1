/*
 * Unchecked validation error whose message is the localized string for the given resource id. The
 * edit screens show that message directly in a toast.
 */
package net.garnelor.medicineremember;

import android.content.Context;

public class DadoInvalidoException extends IllegalArgumentException {

	public DadoInvalidoException(Context context, int messageRes) {
		super(context.getResources().getString(messageRes));
	}

}
