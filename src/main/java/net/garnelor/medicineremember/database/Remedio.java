package net.garnelor.medicineremember.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Representa o Remédio. Guarda o nome e os Alarmes que lembram dele.
 */
public class Remedio implements Serializable {
	
	private long id;
	private String nome;
	/**
	 * Never null: setAlarmes replaces null with an empty list, so callers can iterate without
	 * checking.
	 */
	private List<Alarme> alarmes = new ArrayList<Alarme>();
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public List<Alarme> getAlarmes() {
		return alarmes;
	}
	public void setAlarmes(List<Alarme> alarmes) {
		this.alarmes = alarmes == null ? new ArrayList<Alarme>() : alarmes;
	}
	
	/**
	 * Verifica se o Remedio com este id está contido na lista.
	 * @return <code>true</code>, se algum {@link Remedio Remedio}
	 * dentro da lista tiver o mesmo id como este, ou <code>false</code>, caso contrário
	 */
	public boolean containsRemedioWithThisId(List<Remedio> remedios) {
		for (Remedio remedio : remedios) {
			if (remedio.getId() == this.getId()) {
				return true;
			}
		}
		return false;
	}
}
