package net.garnelor.medicineremember.database;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Representa o Alarme em si. Guarda a frequência de repetição (período e unidade
 * de tempo) bem como o horário em que o alarme se iniciou. 
 */
public class Alarme implements Serializable {
	
	/**
	 * Values stored in the unidade_repeticao column; PARA_SEMPRE is for repete and means the alarm
	 * has no repetition limit.
	 */
	public static final int MINUTO = 0,
							HORA = 1,
							DIA = 2,
							SEMANA = 3,
							MES = 4,
							PARA_SEMPRE = -1;
	
	/**
	 * Column names shared with DatabaseDAO; renaming one here also changes the SQL it builds.
	 */
	public static final String _ID = "_ID",
							   REPETE = "repete",
							   HORARIO = "horario",
							   NOME = "nome",
							   ALARME_ID = "alarme_id",
							   PASSOS_REPETICAO = "passos_repeticao",
							   UNIDADE_REPETICAO = "unidade_repeticao",
							   ADIADO = "adiado";
	
	private long id;
	private int repete;
	private Calendar horario;
	private int passosRepeticao;
	private int unidadeRepeticao;
	private String nome;
	private boolean adiado;
	/**
	 * Never null: setRemedios replaces null with an empty list, so callers can iterate without
	 * checking.
	 */
	private List<Remedio> remedios = new ArrayList<Remedio>();
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getRepete() {
		return repete;
	}
	public void setRepete(int repete) {
		this.repete = repete;
	}
	public Calendar getHorario() {
		return horario;
	}
	public void setHorario(Calendar horario) {
		this.horario = horario;
	}
	public int getPassosRepeticao() {
		return passosRepeticao;
	}
	public void setPassosRepeticao(int frequencia) {
		this.passosRepeticao = frequencia;
	}
	public int getUnidadeRepeticao() {
		return unidadeRepeticao;
	}
	public void setUnidadeRepeticao(int unidadeTempo) {
		this.unidadeRepeticao = unidadeTempo;
	}
	public List<Remedio> getRemedios() {
		return remedios;
	}
	public void setRemedios(List<Remedio> remedios) {
		this.remedios = remedios == null ? new ArrayList<Remedio>() : remedios;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public boolean isAdiado() {
		return adiado;
	}
	public void setAdiado(boolean adiado) {
		this.adiado = adiado;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public String toString() {
		// Throws NullPointerException if horario was never set.
		return "Alarme [id=" + id + ", repete=" + repete + ", horario="
				+ new SimpleDateFormat("dd/MMM/yyyy h:mm a").format(horario.getTime()) + ", passosRepeticao="
				+ passosRepeticao + ", unidadeRepeticao=" + unidadeRepeticao
				+ ", nome=" + nome + ", adiado=" + adiado + "]";
	}
	
	/**
	 * Verifica se o Alarme com este id está contido na lista.
	 * @return <code>true</code>, se algum {@link Alarme Alarme}
	 * dentro da lista tiver o mesmo id como este, ou <code>false</code>, caso contrário
	 */
	public boolean containsAlarmeWithThisId(List<Alarme> alarmes) {
		// Compares by id only, so a postponed copy of an alarm (a new row with its own id) does
		// not match the original.
		boolean found = false;
		for (Alarme alarme : alarmes) {
			if (alarme.getId() == this.getId()) {
				found = true;
				break;
			}
		}
		return found;
	}
}
