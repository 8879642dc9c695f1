package net.garnelor.medicineremember.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Weeks;

/**
 * Data Access Object (DAO) para facilitar a comunicação
 * com o banco de dados do aplicativo.
 */
public class DatabaseDAO {
	
	private SQLiteDatabase db;
	
	private static final String ALARME = "Alarme",
								REMEDIO = "Remedio",
								REMEDIO_ALARME = "RemedioAlarme";
												 
	/**
	 * Column order fixes the cursor indexes used when reading: 0 id, 1 nome, 2 repete, 3 passos, 4
	 * unidade, 5 horario, and 6 adiado in the extended array.
	 */
	private static final String[] ALARME_COLUMNS = {Alarme._ID, Alarme.NOME, Alarme.REPETE, Alarme.PASSOS_REPETICAO, 
							 Alarme.UNIDADE_REPETICAO, Alarme.HORARIO},
								  ALARME_COLUMNS_COM_ADIADO = new String[ALARME_COLUMNS.length + 1];
	
	private static final String ALARME_COLUMNS_RAW;
	static {
		for (int i = 0; i < ALARME_COLUMNS.length; i++) {
			ALARME_COLUMNS_COM_ADIADO[i] = ALARME_COLUMNS[i]; 
		}
		ALARME_COLUMNS_COM_ADIADO[ALARME_COLUMNS.length] = Alarme.ADIADO;
		
		String raw = ALARME_COLUMNS[0];
		for (int i = 1; i < ALARME_COLUMNS.length; i++) {
			raw += ", " + ALARME_COLUMNS[i];
		}
		ALARME_COLUMNS_RAW = raw;
	};
		
	/**
	 * Cria o DAO. É necessário uma instância gerenciada internamente
	 * ({@link SQLiteDatabase}) pelo sistema operacional. Portanto
	 * é necessário o {@link Context} para criar esta instância.
	 * Deve ser chamado preferencialmente no onCreate ou onResume.
	 * Caso seja instanciado no onResume, deve-se chamar o 
	 * {@link #close() close} no onPause ou onDestroy.
	 * @param context
	 */
	public DatabaseDAO(Context context) {
		// The database is opened in the constructor and stays open until close is called.
		db = new DatabaseSQLiteOpenHelper(context).getWritableDatabase();
	}
	
	/**
	 * Retorna a lista de Alarmes do banco de dados do aplicativo.
	 * @return o {@link List List&lt;Alarme&gt;} com os Alarmes do banco de dados. 
	 * Caso a query não tenha retornado nada, a lista estará vazia (length 0),
	 * portanto, não significa que aconteceu algum erro!
	 */
	public List<Alarme> queryAlarmes() {
		List<Alarme> alarmes = new ArrayList<Alarme>();
		
		// Postponed alarms are left out; only queryAlarmesComAdiado returns them.
		Cursor cur = db.query(ALARME, ALARME_COLUMNS, Alarme.ADIADO+" = ?", new String[] { "0" }, 
							 null, null, "upper("+Alarme.NOME+") ASC");
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			Alarme alarme = new Alarme();
			alarme.setId(cur.getLong(0));
			alarme.setNome(cur.getString(1));
			alarme.setRepete(cur.getInt(2));
			alarme.setPassosRepeticao(cur.getInt(3));
			alarme.setUnidadeRepeticao(cur.getInt(4));
			
			Calendar horario = Calendar.getInstance();
			// horario is stored as epoch milliseconds and read into a Calendar in the device's
			// default time zone.
			horario.setTimeInMillis(cur.getLong(5));
			alarme.setHorario(horario);
			
			alarme.setAdiado(false);
			
			alarmes.add(alarme);
			cur.moveToNext();
		}
		cur.close();
		return alarmes;
	}
	
	/**
	 * Retorna a lista de Alarmes do banco de dados do aplicativo, incluindo
	 * os adiados.
	 * @return o {@link List List&lt;Alarme&gt;} com os Alarmes do banco de dados. 
	 * Caso a query não tenha retornado nada, a lista estará vazia (length 0),
	 * portanto, não significa que aconteceu algum erro!
	 */
	public List<Alarme> queryAlarmesComAdiado() {
		List<Alarme> alarmes = new ArrayList<Alarme>();
		
		Cursor cur = db.query(ALARME, ALARME_COLUMNS_COM_ADIADO, null, null, 
							 null, null, "upper("+Alarme.NOME+") ASC");
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			Alarme alarme = new Alarme();
			alarme.setId(cur.getLong(0));
			alarme.setNome(cur.getString(1));
			alarme.setRepete(cur.getInt(2));
			alarme.setPassosRepeticao(cur.getInt(3));
			alarme.setUnidadeRepeticao(cur.getInt(4));
			
			Calendar horario = Calendar.getInstance();
			horario.setTimeInMillis(cur.getLong(5));
			alarme.setHorario(horario);
			
			alarme.setAdiado(cur.getInt(6) != 0);
			
			alarmes.add(alarme);
			cur.moveToNext();
		}
		cur.close();
		return alarmes;
	}
	
	/**
	 * Retorna a lista de Remedios do banco de dados do aplicativo.
	 * @return o {@link List List&lt;Remedio&gt;} com os Remedios do banco de dados. 
	 * Caso a query não tenha retornado nada, a lista estará vazia (length 0),
	 * portanto, não significa que aconteceu algum erro!
	 */
	public List<Remedio> queryRemedios() {
		List<Remedio> remedios = new ArrayList<Remedio>();
		
		Cursor cur = db.query(REMEDIO, null, null, null, 
							 null, null, "upper(nome) ASC");
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			Remedio remedio = new Remedio();
			remedio.setId(cur.getLong(0));
			remedio.setNome(cur.getString(1));
			
			remedios.add(remedio);
			cur.moveToNext();
		}
		cur.close();
		return remedios;
	}
	
	/**
	 * Cria um novo registro no banco de dados para o Alarme. Retorna o id do
	 * alarme gerado pelo banco ou -1 caso ocorra um erro.
	 * @param alarme objeto Alarme a ser inserido no banco de dados
	 * @return o id do alarme gerado pelo SQLite ou <code>-1</code>, se ocorreu algum erro
	 * @see #queryAlarmes()
	 */
	public long criarAlarme(Alarme alarme) {
		ContentValues cv = new ContentValues();
		cv.put(Alarme.NOME, alarme.getNome());
		cv.put(Alarme.REPETE, alarme.getRepete());
		cv.put(Alarme.HORARIO, alarme.getHorario().getTimeInMillis());
		cv.put(Alarme.PASSOS_REPETICAO, alarme.getPassosRepeticao());
		cv.put(Alarme.UNIDADE_REPETICAO, alarme.getUnidadeRepeticao());
		cv.put(Alarme.ADIADO, false);
		
		return db.insert(ALARME, null, cv);
	}
	
	/**
	 * Postpones by inserting a new row marked adiado, not by updating the original; the original
	 * alarm keeps firing on its own schedule.
	 */
	public long adiarAlarme(Alarme alarme, int passos, int unidade) {
		ContentValues cv = new ContentValues();
		cv.put(Alarme.NOME, alarme.getNome());
		cv.put(Alarme.REPETE, alarme.getRepete());
		// Side effect: the Calendar of the passed alarme is moved forward too, e.g. passos 10 with
		// MINUTO moves 08:00 to 08:10.
		alarme.getHorario().add(unidadeRepeticaoToCalendarField(unidade), passos);
		cv.put(Alarme.HORARIO, alarme.getHorario().getTimeInMillis());
		cv.put(Alarme.PASSOS_REPETICAO, alarme.getPassosRepeticao());
		cv.put(Alarme.UNIDADE_REPETICAO, alarme.getUnidadeRepeticao());
		cv.put(Alarme.ADIADO, true);
		
		return db.insert(ALARME, null, cv);
	}
	
	/**
	 * Cria um novo registro no banco de dados para o Remedio.
	 * Retorna o id do remédio gerado pelo banco ou -1 caso ocorra um erro.
	 * @param remedio objeto Remedio a ser inserido no banco de dados
	 * @return o id do remédio gerado pelo SQLite ou <code>-1</code>, se ocorreu algum erro
	 * @see #queryRemedios()
	 */
	public long criarRemedio(Remedio remedio) {
		ContentValues cv = new ContentValues();
		cv.put("nome", remedio.getNome());
		
		return db.insert(REMEDIO, null, cv);
	}
	
	/**
	 * Altera o nome do Remedio a partir do seu id
	 * @param remedioId id a ser utilizado para localizar o remédio a ser atualizado
	 * @param remedio objeto Remedio já atualizado. Seu id não importa neste método
	 */
	public void alterarRemedio(long remedioId, Remedio remedio) {
		ContentValues cv = new ContentValues();
		cv.put("nome", remedio.getNome());
		
		db.update(REMEDIO, cv, "_ID = ?", new String[] { String.valueOf(remedioId) });
	}
	
	/**
	 * Altera o nome do Remedio a partir do seu id
	 * @param remedio objeto Remedio já atualizado.
	 */
	public void alterarRemedio(Remedio remedio) {
		alterarRemedio(remedio.getId(), remedio);
	}
	
	/**
	 * Atualiza as informações do Alarme a partir de seu id
	 * @param alarmeId id a ser utilizado para localizar o Alarme a ser atualizado
	 * @param alarme objeto Alarme já atualizado. Seu id não importa neste método
	 */
	public void alterarAlarme(long alarmeId, Alarme alarme) {
		ContentValues cv = new ContentValues();
		cv.put(Alarme.NOME, alarme.getNome());
		cv.put(Alarme.REPETE, alarme.getRepete());
		cv.put(Alarme.HORARIO, alarme.getHorario().getTimeInMillis());
		cv.put(Alarme.PASSOS_REPETICAO, alarme.getPassosRepeticao());
		cv.put(Alarme.UNIDADE_REPETICAO, alarme.getUnidadeRepeticao());
		cv.put(Alarme.ADIADO, false);
		
		// Always clears adiado, so using this on a postponed alarm turns it into a regular one.
		db.update(ALARME, cv, Alarme._ID+" = ?", new String[] { String.valueOf(alarmeId) });
	}
	
	/**
	 * Atualiza as informações do Alarme.
	 * @param alarme objeto Alarme já atualizado.
	 */
	public void alterarAlarme(Alarme alarme) {
		alterarAlarme(alarme.getId(), alarme);
	}
	
	/**
	 * Busca os Alarmes (não adiados) associados ao remédio e os
	 * atribui ao próprio remédio.
	 * @param remedio objeto Remedio já inserido no banco de dados. O id é necessário
	 * para encontrar a lista dos Alarmes associados.
	 */
	public void queryAlarmes(Remedio remedio) {
		// The remedio id is concatenated into the SQL, not bound; it is a long, so only digits
		// reach the query.
		Cursor cur = db.rawQuery("SELECT "+ALARME_COLUMNS_RAW+" FROM "+ALARME+
								 " WHERE _ID IN (" +
										 "SELECT "+Alarme.ALARME_ID+
										 " FROM "+REMEDIO_ALARME+
										 " WHERE remedio_id = "+remedio.getId()+
								 ") AND adiado = 0" +
								 " ORDER BY upper(nome) ASC", null);
		 
		ArrayList<Alarme> alarmes = new ArrayList<Alarme>();
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			Alarme alarme = new Alarme();
			alarme.setId(cur.getLong(0));
			alarme.setNome(cur.getString(1));
			alarme.setRepete(cur.getInt(2));
			alarme.setPassosRepeticao(cur.getInt(3));
			alarme.setUnidadeRepeticao(cur.getInt(4));
			
			Calendar horario = Calendar.getInstance();
			horario.setTimeInMillis(cur.getLong(5));
			alarme.setHorario(horario);
			
			alarme.setAdiado(false);
			
			alarmes.add(alarme);
			cur.moveToNext();
		}
		
		cur.close();
		remedio.setAlarmes(alarmes);
	}
	
	/**
	 * Busca os Remedios associados ao Alarme e os atribui ao próprio Alarme.
	 * @param alarme objeto Alarme já inserido no banco de dados. O id é necessário
	 * para encontrar a lista dos Remedios associados.
	 */
	public void queryRemedios(Alarme alarme) {
		Cursor cur = db.rawQuery("SELECT * FROM "+REMEDIO+
								 " WHERE _ID IN (" +
										 "SELECT remedio_id"+
										 " FROM "+REMEDIO_ALARME+
										 " WHERE "+Alarme.ALARME_ID+" = "+alarme.getId()+
								 ") ORDER BY upper(nome) ASC", null);
		 
		ArrayList<Remedio> remedios = new ArrayList<Remedio>();
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			Remedio remedio = new Remedio();
			remedio.setId(cur.getLong(0));
			remedio.setNome(cur.getString(1));
			remedios.add(remedio);
			cur.moveToNext();
		}
		cur.close();
		alarme.setRemedios(remedios);
	}
	
	/**
	 * Associa o alarme ao remedio, para que, quando o alarme for tocado, aconteça
	 * o lembrete do remédio.
	 * @param alarmeId Id do Alarme a ser associado
	 * @param remedioId Id do Remedio a ser associado
	 */
	public boolean associarAlarmeRemedio(long alarmeId, long remedioId) {
		ContentValues cv = new ContentValues();
		cv.put(Alarme.ALARME_ID, alarmeId);
		cv.put("remedio_id", remedioId);
		
		// Insert returns -1 on failure, so this reports whether the link row was created.
		return db.insert(REMEDIO_ALARME, null, cv) != -1;
	}
	
	/**
	 * Remove a associação entre o Alarme e o Remedio
	 * @param alarmeId Id do Alarme a ser desassociado
	 * @param remedioId Id do Remedio a ser desassociado
	 * @return <code>true</code> se a associação for removida, 
	 * ou <code>false</code> se, por algum motivo, a associação não pode ser removida
	 */
	public boolean desassociarAlarmeRemedio(long alarmeId, long remedioId) {
		return db.delete(REMEDIO_ALARME, Alarme.ALARME_ID+" = ? AND remedio_id = ?", 
				   		 new String[] { String.valueOf(alarmeId), String.valueOf(remedioId) }) != 0;
	}
	
	/**
	 * Remove a associação entre os Alarmes e o Remedio
	 * @param remedioId Id do Remedio a ter a associação levantada
	 */
	public void desassociarAlarmes(long remedioId) {
		db.delete(REMEDIO_ALARME, "remedio_id = ?", 
				   new String[] { String.valueOf(remedioId) });
	}
	
	/**
	 * Remove a associação entre os Remedios e o Alarme
	 * @param alarmeId Id do Alarme a ter a associação levantada
	 */
	public void desassociarRemedios(long alarmeId) {
		db.delete(REMEDIO_ALARME, Alarme.ALARME_ID+" = ?", 
				   		 new String[] { String.valueOf(alarmeId) });
	}
	
	/**
	 * Busca o remédio no banco de dados
	 * @param id Id do remédio
	 * @return um objeto da classe Remedio relacionado ao id, 
	 * ou <code>null</code> caso não haja um remédio ligada a este id 
	 */
	public Remedio queryRemedioById(long id) {
		Remedio remedio = null;
		Cursor cur = db.query(REMEDIO, null, "_ID = ?", new String[] { String.valueOf(id) }, 
							  null, null, null);
		cur.moveToFirst();
		if (!cur.isAfterLast()) {
			remedio = new Remedio();
			remedio.setId(cur.getLong(0));
			remedio.setNome(cur.getString(1));
		}
		cur.close();
		return remedio;
	}
	
	/**
	 * Busca o Alarme (não adiado) no banco de dados
	 * @param id Id do Alarme
	 * @return um objeto da classe Alarme relacionado ao id, 
	 * ou <code>null</code> caso não haja um Alarme ligado a este id 
	 */
	public Alarme queryAlarmeById(long id) {
		Alarme alarme = null;
		Cursor cur = db.query(ALARME, ALARME_COLUMNS, Alarme._ID+" = ? AND "+Alarme.ADIADO+" = 0", 
							  new String[] { String.valueOf(id) }, null, null, null);
		cur.moveToFirst();
		if (!cur.isAfterLast()) {
			alarme = new Alarme();
			alarme.setId(cur.getLong(0));
			alarme.setNome(cur.getString(1));
			alarme.setRepete(cur.getInt(2));
			alarme.setPassosRepeticao(cur.getInt(3));
			alarme.setUnidadeRepeticao(cur.getInt(4));
			
			Calendar horario = Calendar.getInstance();
			horario.setTimeInMillis(cur.getLong(5));
			alarme.setHorario(horario);
			
			alarme.setAdiado(false);
		}
		cur.close();
		return alarme;
	}
	
	/**
	 * Exclui o Alarme do banco de dados
	 * @param alarmeId Id do Alarme
	 * @return <code>true</code> se a o Alarme for excluido, 
	 * ou <code>false</code> se, por algum motivo, o alarme não pode ser removido
	 */
	public boolean excluirAlarme(long alarmeId) {
		// Links are removed only when the alarm row itself was deleted, so a missing id leaves the
		// link table untouched.
		boolean clearedAtLeastOne = true;
		if (db.delete(ALARME, Alarme._ID+" = ?", new String[] { String.valueOf(alarmeId) }) == 0) {
			clearedAtLeastOne = false;
		}
		
		if (clearedAtLeastOne) {
			// limpar lixo deixado na tabela de associacao
			desassociarRemedios(alarmeId);
		}
		
		return clearedAtLeastOne;
	}
	
	/**
	 * Exclui o remédio do banco de dados
	 * @param remedioId Id do remédio
	 * @return <code>true</code> se a o remedio for excluido, 
	 * ou <code>false</code> se, por algum motivo, o remedio não pode ser removido
	 */
	public boolean excluirRemedio(long remedioId) {
		boolean clearedAtLeastOne = true;
		if (db.delete(REMEDIO, "_ID = ?", new String[] { String.valueOf(remedioId) }) == 0) {
			clearedAtLeastOne = false;
		}
		
		if (clearedAtLeastOne) {
			// limpar lixo deixado na tabela de associacao
			desassociarAlarmes(remedioId);
		}
		
		return clearedAtLeastOne;
	}
	
	/**
	 * Exclui todos os alarmes de uma vez, sem limitações
	 * @return o total de registros removidos
	 */
	public int excluirTodosAlarmes() {
		// Links are deleted first so no link row is left pointing at a removed alarm.
		db.delete(REMEDIO_ALARME, null, null);
		return db.delete(ALARME, null, null);
	}
	
	/**
	 * Exclui todos os remedios de uma vez, sem limitações
	 * @return o total de registros removidos
	 */
	public int excluirTodosRemedios() {
		db.delete(REMEDIO_ALARME, null, null);
		return db.delete(REMEDIO, null, null);
	}
	
	/**
	 * Esse método encontra os Remedios que precisam ser tomados
	 * no instante {@code hora}. Deve-se passar o objeto {@link Calendar Calendar}
	 * para definir a data e a hora de referência.
	 * 
	 * @param hora o horário de referência que está alarmando.
	 * @return a lista dos remédios que devem ser tomados, ou uma lista vazia (size == 0) 
	 * caso não haja nenhum remédio para a hora e data especificada.
	 */
	public List<Remedio> queryRemedios(Calendar hora) {
		// Postponed alarms that fire are deleted here, so each one rings at most once; calling
		// this method is not free of side effects.
		List<Remedio> remedios = new ArrayList<Remedio>();
		List<Alarme> alarmes = this.queryAlarmesComAdiado();
		
		for (Alarme alarme : alarmes) {
			if (checkHoraDoAlarme(hora, alarme)) {
				this.queryRemedios(alarme);
				
				// A postponed alarm with no linked remedios is kept in the database.
				if (alarme.isAdiado() && alarme.getRemedios().size() != 0) {
					this.excluirAlarme(alarme.getId());
					Log.d("Info do alarme adiado", "O Alarme adiado foi excluído do banco de dados!");
				}
				
				for (Remedio remedio : alarme.getRemedios()) {
					remedios.add(remedio);
				}
			}
		}
		
		return remedios;
	}
	
	/**
	 * True when hora is at or after the start, lands on the alarm's step, and, if repete is
	 * limited, the count of elapsed steps is still under repete. Example: passos 2, HORA, repete 3
	 * starting 08:00 gives 08:00, 10:00 and 12:00; at 14:00 the difference is 6 hours, 6/2 = 3,
	 * not below 3.
	 */
	public static boolean checkHoraDoAlarme(Calendar hora, Alarme alarme) {
		boolean result = false;
		
		if (hora.compareTo(alarme.getHorario()) >= 0) {
			if (alarme.getRepete() == Alarme.PARA_SEMPRE) {
				result = isNaHoraDoAlarmeParaSempre(hora, alarme);
			} else {
				if(isNaHoraDoAlarmeParaSempre(hora, alarme)) {
					int diferenca = calcularDiferenca(hora, alarme);
					// Integer division; passosRepeticao of zero throws ArithmeticException.
					if (diferenca/alarme.getPassosRepeticao() < alarme.getRepete()) {
						result = true;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Calcula quantas unidades de repetição do Alarme se passaram
	 * desde o horário do Alarme até {@code hora}.
	 */
	private static int calcularDiferenca(Calendar hora, Alarme alarme) {
		// The difference counts whole units, rounded down, in the chosen repetition unit.
		LocalDateTime horaAgora = new LocalDateTime(hora.getTimeInMillis());
		LocalDateTime horaAlarme = new LocalDateTime(alarme.getHorario().getTimeInMillis());
		
		int diferenca = 0;
		switch (alarme.getUnidadeRepeticao()) {
		case Alarme.MINUTO:
			diferenca = Minutes.minutesBetween(horaAlarme, horaAgora).getMinutes();
			break;
		case Alarme.HORA:
			diferenca = Hours.hoursBetween(horaAlarme, horaAgora).getHours();
			break;
		case Alarme.DIA:
			diferenca = Days.daysBetween(horaAlarme, horaAgora).getDays();
			break;
		case Alarme.SEMANA:
			diferenca = Weeks.weeksBetween(horaAlarme, horaAgora).getWeeks();
			break;
		case Alarme.MES:
			diferenca = Months.monthsBetween(horaAlarme, horaAgora).getMonths();
			break;
		default:
			throw new IllegalArgumentException("Unidade-repeticao inválida!");
		}
		return diferenca;
	}
	
	/**
	 * O método a seguir verifica nos horários possíveis de
	 * alarme baseados na hora que foi especificada pra ele. 
	 * Este método faz isso sempre pra frente no tempo. Então,
	 * o horário do alarme deve estar sempre no passado em relação
	 * ao horário parâmetro.
	 * 
	 * Assim, é verificado se o Alarme deve ser disparado
	 * no horário especificado na hora do parâmetro.
	 * 
	 * O método precisa saber os seguintes atributos do Alarme:<br>
	 * 	- Horário do Alarme<br>
	 * 	- Unidade de Repetição<br>
	 * 	- Número de passos de Repetição (frequência) <br>
	 * 
	 * @param hora horário a ser testado para saber se está em conformidade com
	 * o padrão do alarme testado.
	 * @return <code>true</code> se o Alarme deve ser disparado em {@code hora}
	 */
	private static boolean isNaHoraDoAlarmeParaSempre(Calendar hora, Alarme alarme) {
		boolean result = false;
		Calendar horaDoAlarme = alarme.getHorario();
		// Measured from hora to the alarm, so the value is zero or negative for a past alarm; %
		// keeps the sign, and == 0 still holds on exact multiples.
		int diferencaDeMinutos = Minutes.minutesBetween(new LocalDateTime(hora.getTimeInMillis()), 
												   	   	new LocalDateTime(horaDoAlarme.getTimeInMillis())).getMinutes();
		
		switch (alarme.getUnidadeRepeticao()) {
		case Alarme.MINUTO:
			// Requires minute precision: hora must match the alarm to the minute, e.g. 10 minute
			// steps from 08:00 hit 08:30 but not 08:31.
			if (diferencaDeMinutos%alarme.getPassosRepeticao() == 0) {
				result = true;
			}
			break;
		case Alarme.HORA:
			if (diferencaDeMinutos%(alarme.getPassosRepeticao()*60) == 0) {
				result = true;
			}
			break;
		case Alarme.DIA:
			if (diferencaDeMinutos%(alarme.getPassosRepeticao()*24*60) == 0) {
				result = true;
			}
			break;
		case Alarme.SEMANA:
			if (diferencaDeMinutos%(alarme.getPassosRepeticao()*7*24*60) == 0) {
				result = true;
			}
			break;
		case Alarme.MES:
			// Monthly alarms fire only on the same day of the month, so a start on day 31 never
			// fires in shorter months.
			if (hora.get(Calendar.DATE) == horaDoAlarme.get(Calendar.DATE)) {
				if (diferencaDeMinutos%(24*60) == 0) {
					int diferencaDeMeses = Months.monthsBetween(new LocalDateTime(hora.getTimeInMillis()), 
			   	   	   					  								    new LocalDateTime(horaDoAlarme.getTimeInMillis())).getMonths();
					if (diferencaDeMeses%alarme.getPassosRepeticao() == 0) {
						result = true;
					}
				}
			}
			break;
		}
		return result;
	}
	
	/**
	 * Maps a repetition unit to the Calendar field used by Calendar.add; any other value throws.
	 */
	public static int unidadeRepeticaoToCalendarField(int unidadeRepeticao) throws IllegalArgumentException {
		int field = 0;
		switch (unidadeRepeticao) {
		case Alarme.MINUTO:
			field = Calendar.MINUTE;
			break;
		case Alarme.HORA:
			field = Calendar.HOUR_OF_DAY;
			break;
		case Alarme.DIA:
			field = Calendar.DAY_OF_MONTH;
			break;
		case Alarme.SEMANA:
			field = Calendar.WEEK_OF_YEAR;
			break;
		case Alarme.MES:
			field = Calendar.MONTH;
			break;
		default:
			throw new IllegalArgumentException("Unidade-repeticao invalida!");
		}
		return field;
	}

	/**
	 * Fecha a conexão com o banco de dados. É necessário chamá-la ao
	 * desabilitar o DAO, ou seja, dentro de onPause ou onDestroy.
	 */
	public void close() {
		db.close();
	}
}
