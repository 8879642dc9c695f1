package net.garnelor.medicineremember.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Classe que facilita a criação do banco de dados e evita
 * duplicar código ao criar uma instância {@link SQLiteDatabase}.
 */
public class DatabaseSQLiteOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * The Context is kept for reading assets in onCreate.
	 */
	private Context context;
	
	// definições do banco de Dados
	private static final String DB_NAME = "LembreteDeRemedios";
	private static final String SQL_FILE_NAME = "criar_bd.sql";
	
	/**
	 * Cria o objeto. Atenção! Deve estar ciente que não se deve manter 
	 * a referência a este objeto! O tempo de vida deste objeto
	 * pertence ao sistema! Desta forma, é necessário evitar colocar
	 * como membro de classes.
	 * @param context 
	 */
	public DatabaseSQLiteOpenHelper(Context context) {
		// Version 1; onUpgrade is empty, so raising the version changes no schema.
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not yet exist, executing the statements of the
		// asset script.
		try {
			InputStream arquivoSql = context.getAssets().open(SQL_FILE_NAME);
			Scanner reader = new Scanner(arquivoSql);
			
			String sql = "";
			while(reader.hasNextLine()) {
				// Lines are joined with no separator, so each line of the script must not rely on
				// the newline to keep tokens apart.
				sql += reader.nextLine();
			}
			reader.close();
			
			// Each ';' becomes a statement break, since execSQL runs one statement at a time; a
			// ';' inside a string literal would also split it.
			sql = sql.replace(';', '\n');
			Log.d("Comandos SQL a ser executado", sql);
			
			for (String sqlLine : sql.split("\n")) {
				// A blank piece, such as one after the final ';', is passed to execSQL as well.
				db.execSQL(sqlLine);
			}
			
		} catch (IOException ex) {
			// A missing asset fails creation loudly instead of leaving an empty database.
			throw new RuntimeException("Falha ao criar o banco de dados", ex);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
