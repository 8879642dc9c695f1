package net.garnelor.medicineremember;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
