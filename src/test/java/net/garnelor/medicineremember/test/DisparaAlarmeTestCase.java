/*
 * Unit tests for DatabaseDAO.checkHoraDoAlarme, which takes a moment and an Alarme and answers
 * whether the alarm fires then. Each test builds an Alarme with a start time, a step, a repeat
 * count and a unit code from 0 to 4, then checks a series of moments parsed from text. The "para
 * sempre" tests use a repeat count of -1 and expect firing with no end. The expectations require a
 * moment to be at or after the start, a whole number of steps after it and equal to it to the
 * minute. With a positive count, only that many firings are allowed, the start included.
 */
package net.garnelor.medicineremember.test;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import junit.framework.Assert;

import net.garnelor.medicineremember.database.Alarme;
import net.garnelor.medicineremember.database.DatabaseDAO;

import org.junit.Test;

public class DisparaAlarmeTestCase {

	/**
	 * Day comes first, with a 12-hour clock and an AM/PM marker; the pattern has no seconds, so
	 * parsed times land on whole minutes.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy h:mm a");

	/**
	 * Compares the DAO's answer for this moment with the expected flag; the Calendar overload lets
	 * a test set fields such as seconds before checking.
	 */
	private void assertDisparaAlarme(Calendar hora, Alarme alarme, boolean disparaAlarme) {
		Assert.assertEquals(disparaAlarme, DatabaseDAO.checkHoraDoAlarme(hora, alarme));
	}
	
	private void assertDisparaAlarme(String hora, Alarme alarme, boolean disparaAlarme) {
		assertDisparaAlarme(getHorario(hora), alarme, disparaAlarme);
	}
	
	/**
	 * Gera um Calendar baseado em uma string
	 * 
	 * @param horario
	 *            String do horário, no seguinte formato: (dd/MM/yyyy h:mm a)
	 * @return Calendar com o horário passado
	 */
	private Calendar getHorario(String horario) {
		// A ParseException is wrapped in an unchecked exception, so a mistyped time fails the test
		// without a throws clause in every test.
		try {
			// setTime replaces the whole instant, so only the default time zone carries over from
			// getInstance.
			Calendar hora = Calendar.getInstance();
			hora.setTime(dateFormat.parse(horario));
			return hora;
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	// Horário (minuto e hora) específicos
	// Para sempre

	@Test
	public void testParaSempreMinuto() {
		Alarme alarme = new Alarme();
		alarme.setHorario(getHorario("01/01/2012 5:30 PM"));
		alarme.setPassosRepeticao(3);
		alarme.setRepete(-1);
		alarme.setUnidadeRepeticao(0);
		
		// Start 5:30 with a 3-minute step: 5:27 is before the start, 5:31 and 5:32 are 1 and 2
		// minutes in, and 5:33 is exactly one step, so only 5:30 and 5:33 fire.
		assertDisparaAlarme("01/01/2012 5:27 PM", alarme, false);
		assertDisparaAlarme("01/01/2012 5:30 PM", alarme, true);
		assertDisparaAlarme("01/01/2012 5:31 PM", alarme, false);
		assertDisparaAlarme("01/01/2012 5:32 PM", alarme, false);
		assertDisparaAlarme("01/01/2012 5:33 PM", alarme, true);
		assertDisparaAlarme("01/01/2012 5:34 PM", alarme, false);

		alarme.setPassosRepeticao(2);
		// Moving the start to 11:58 PM with a 2-minute step tests across midnight: 12:00 AM is 2
		// minutes later, 4:26 PM is 988 minutes (even) and 8:43 PM is 1245 minutes (odd).
		alarme.setHorario(getHorario("01/01/2012 11:58 PM"));
		
		assertDisparaAlarme("02/01/2012 12:00 AM", alarme, true);
		assertDisparaAlarme("02/01/2012 12:02 AM", alarme, true);
		assertDisparaAlarme("02/01/2012 4:26 PM", alarme, true);
		assertDisparaAlarme("02/01/2012 8:43 PM", alarme, false);
	}

	@Test
	public void testParaSempreHora() {
		Alarme alarme = new Alarme();
		alarme.setHorario(getHorario("01/01/2012 5:57 PM"));
		alarme.setPassosRepeticao(5);
		alarme.setRepete(-1);
		alarme.setUnidadeRepeticao(1);
		
		// With a 5-hour step from 5:57 PM, 12:57 PM lies before the start, 9:57 PM is only 4 hours
		// in, and 3:57 AM the next day is 10 hours in.
		assertDisparaAlarme("01/01/2012 12:57 PM", alarme, false);
		assertDisparaAlarme("01/01/2012 5:57 PM", alarme, true);
		assertDisparaAlarme("01/01/2012 10:57 PM", alarme, true);
		assertDisparaAlarme("01/01/2012 10:58 PM", alarme, false);
		assertDisparaAlarme("01/01/2012 9:57 PM", alarme, false);
		assertDisparaAlarme("02/01/2012 3:57 AM", alarme, true);
		assertDisparaAlarme("02/01/2012 3:40 AM", alarme, false);
		
		alarme.setPassosRepeticao(1);
		// A 1-hour step fires at minute 57 of any later hour.
		assertDisparaAlarme("04/11/2014 6:57 AM", alarme, true);
	}

	@Test
	public void testParaSempreDia() {
		Alarme alarme = new Alarme();
		alarme.setHorario(getHorario("05/12/2013 5:57 PM"));
		alarme.setPassosRepeticao(1);
		alarme.setRepete(-1);
		alarme.setUnidadeRepeticao(2);
		
		// The daily alarm fires at 5:57 PM on later days across month and year boundaries, but not
		// the day before the start or at another minute.
		assertDisparaAlarme("04/12/2013 5:57 PM", alarme, false);
		assertDisparaAlarme("05/12/2013 5:57 PM", alarme, true);
		assertDisparaAlarme("06/12/2013 5:57 PM", alarme, true);
		assertDisparaAlarme("07/12/2013 5:57 PM", alarme, true);
		assertDisparaAlarme("01/01/2014 5:57 PM", alarme, true); // mudou o mes
		assertDisparaAlarme("05/05/2015 5:57 PM", alarme, true); // mudou o ano
		assertDisparaAlarme("05/05/2015 5:58 PM", alarme, false);
		assertDisparaAlarme("05/12/2013 5:30 PM", alarme, false);
		assertDisparaAlarme("05/12/2013 9:57 PM", alarme, false);
		assertDisparaAlarme("04/04/2015 12:00 AM", alarme, false);
	}

	@Test
	public void testParaSempreSemana() {
		Alarme alarme = new Alarme();
		alarme.setHorario(getHorario("18/07/2014 10:55 PM"));
		alarme.setPassosRepeticao(2);
		alarme.setRepete(-1);
		alarme.setUnidadeRepeticao(3);
		
		// Two-week step: one week in is rejected, two weeks in fires, and the day after or a
		// different time does not.
		assertDisparaAlarme("04/07/2014 10:55 PM", alarme, false);
		assertDisparaAlarme("18/07/2014 10:55 PM", alarme, true);
		assertDisparaAlarme("25/07/2014 10:55 PM", alarme, false);
		assertDisparaAlarme("01/08/2014 10:55 PM", alarme, true);
		assertDisparaAlarme("01/08/2014 10:56 PM", alarme, false);
		assertDisparaAlarme("02/08/2014 10:55 PM", alarme, false);
		assertDisparaAlarme("01/08/2014 3:00 PM", alarme, false);
	}

	@Test
	public void testParaSempreMes() {
		Alarme alarme = new Alarme();
		alarme.setHorario(getHorario("18/07/2014 10:55 PM"));
		alarme.setPassosRepeticao(4);
		alarme.setRepete(-1);
		alarme.setUnidadeRepeticao(4);
		
		// Four-month step: 8 and 28 months after the start fire, 1 and 27 months do not, and a
		// different day of the month or time also fails.
		assertDisparaAlarme("18/03/2014 10:55 PM", alarme, false);
		assertDisparaAlarme("18/07/2014 10:55 PM", alarme, true);
		assertDisparaAlarme("18/08/2014 10:55 PM", alarme, false);
		assertDisparaAlarme("18/03/2015 10:55 PM", alarme, true);
		assertDisparaAlarme("18/11/2016 10:55 PM", alarme, true);
		assertDisparaAlarme("18/11/2016 10:56 PM", alarme, false);
		assertDisparaAlarme("18/10/2016 10:55 PM", alarme, false);
		assertDisparaAlarme("20/07/2014 10:55 PM", alarme, false);
		assertDisparaAlarme("18/07/2014 11:05 PM", alarme, false);
		assertDisparaAlarme("18/03/2017 1:05 PM", alarme, false);
	}

	@Test
	public void testLongDiferencaMinutosParaSempre() {
		Alarme alarme = new Alarme();
		alarme.setHorario(getHorario("18/07/2002 10:55 PM"));
		alarme.setPassosRepeticao(1);
		alarme.setRepete(-1);
		alarme.setUnidadeRepeticao(2);
		
		// The start lies about twelve years back, so the elapsed time runs past six million
		// minutes.
		assertDisparaAlarme("06/07/2014 10:55 PM", alarme, true);
	}
	
	@Test
	public void testLongFutureParaSempre() {
		Alarme alarme = new Alarme();
		alarme.setHorario(getHorario("18/07/2017 10:55 PM"));
		alarme.setPassosRepeticao(1);
		alarme.setRepete(-1);
		alarme.setUnidadeRepeticao(2);

		// Nearly five years of daily steps still fire at the same time of day, while 10:50 PM
		// fails on the minute.
		assertDisparaAlarme("06/07/2022 10:55 PM", alarme, true);
		assertDisparaAlarme("06/07/2020 10:50 PM", alarme, false);
	}
	
	@Test
	public void testSpecificDiaParaSempre() {
		Alarme alarme = new Alarme();
		alarme.setHorario(getHorario("06/12/2013 5:57 PM"));
		alarme.setPassosRepeticao(1);
		alarme.setRepete(-1);
		alarme.setUnidadeRepeticao(2);

		// Three consecutive days, more than a year after the start, all fire for a daily alarm.
		assertDisparaAlarme("21/02/2015 5:57 PM", alarme, true);
		assertDisparaAlarme("22/02/2015 5:57 PM", alarme, true);
		assertDisparaAlarme("23/02/2015 5:57 PM", alarme, true);
	}
	
	// Horário (minuto e hora) específicos
	// Quantidade específica de repetições

	@Test
	public void testMinuto() {
		Alarme alarme = new Alarme();
		alarme.setHorario(getHorario("06/12/2013 5:57 PM"));
		alarme.setPassosRepeticao(2);
		// With a 2-minute step and count 4, firings at 5:57, 5:59, 6:01 and 6:03 use up the count,
		// so 6:05 would be a fifth and is rejected.
		alarme.setRepete(4);
		alarme.setUnidadeRepeticao(0);
		
		assertDisparaAlarme("06/12/2013 5:57 PM", alarme, true);
		assertDisparaAlarme("06/12/2013 5:58 PM", alarme, false);
		assertDisparaAlarme("06/12/2013 5:59 PM", alarme, true);
		assertDisparaAlarme("06/12/2013 6:03 PM", alarme, true);
		assertDisparaAlarme("06/12/2013 6:05 PM", alarme, false);
	}
	
	@Test
	public void testHora() {
		Alarme alarme = new Alarme();
		alarme.setHorario(getHorario("06/12/2013 5:57 PM"));
		alarme.setPassosRepeticao(1);
		// A count of 2 with a 1-hour step allows 5:57 and 6:57 PM; 7:57 PM would be the third
		// firing.
		alarme.setRepete(2);
		alarme.setUnidadeRepeticao(1);
		
		assertDisparaAlarme("06/12/2013 5:57 PM", alarme, true);
		assertDisparaAlarme("06/12/2013 6:57 PM", alarme, true);
		assertDisparaAlarme("06/12/2013 7:57 PM", alarme, false);
	}
	
	@Test
	public void testDia() {
		Alarme alarme = new Alarme();
		alarme.setHorario(getHorario("06/12/2013 5:57 PM"));
		alarme.setPassosRepeticao(1);
		alarme.setRepete(2);
		alarme.setUnidadeRepeticao(2);
		
		assertDisparaAlarme("06/12/2013 5:57 PM", alarme, true);
		assertDisparaAlarme("07/12/2013 5:57 PM", alarme, true);
		assertDisparaAlarme("08/12/2013 5:57 PM", alarme, false);
	}
	
	@Test
	public void testSemana() {
		Alarme alarme = new Alarme();
		alarme.setHorario(getHorario("06/12/2013 5:57 PM"));
		alarme.setPassosRepeticao(1);
		alarme.setRepete(2);
		alarme.setUnidadeRepeticao(3);
		
		assertDisparaAlarme("06/12/2013 5:57 PM", alarme, true);
		assertDisparaAlarme("13/12/2013 5:57 PM", alarme, true);
		assertDisparaAlarme("20/12/2013 5:57 PM", alarme, false);
	}
	
	@Test
	public void testMes() {
		Alarme alarme = new Alarme();
		alarme.setHorario(getHorario("06/12/2013 5:57 PM"));
		alarme.setPassosRepeticao(1);
		alarme.setRepete(2);
		alarme.setUnidadeRepeticao(4);
		
		assertDisparaAlarme("06/12/2013 5:57 PM", alarme, true);
		assertDisparaAlarme("06/01/2014 5:57 PM", alarme, true);
		assertDisparaAlarme("06/02/2014 5:57 PM", alarme, false);
	}
	
	@Test
	public void testHorarioDeVeraoRepeteNaoPraSempre() {
		Alarme alarme = new Alarme();

		alarme.setHorario(getHorario("21/02/2015 10:20 PM"));
		// A 70-minute step with four firings from 10:20 PM gives 10:20, 11:30, 12:40 and 1:50,
		// crossing midnight; 3:00 would be the fifth.
		alarme.setPassosRepeticao(70);
		alarme.setRepete(4);
		alarme.setUnidadeRepeticao(0);
		assertDisparaAlarme("21/02/2015 11:30 PM", alarme, true);
		assertDisparaAlarme("22/02/2015 12:40 AM", alarme, true);
		assertDisparaAlarme("22/02/2015 1:50 AM", alarme, true);
		assertDisparaAlarme("22/02/2015 3:00 AM", alarme, false);
		
		// The same schedule is checked again with the start moved to neighbouring nights, so each
		// of those midnights is crossed.
		alarme.setHorario(getHorario("22/02/2015 10:20 PM"));
		assertDisparaAlarme("22/02/2015 11:30 PM", alarme, true);
		assertDisparaAlarme("23/02/2015 12:40 AM", alarme, true);
		assertDisparaAlarme("23/02/2015 1:50 AM", alarme, true);
		assertDisparaAlarme("23/02/2015 3:00 AM", alarme, false);
		
		alarme.setHorario(getHorario("23/02/2015 10:20 PM"));
		assertDisparaAlarme("23/02/2015 11:30 PM", alarme, true);
		assertDisparaAlarme("24/02/2015 12:40 AM", alarme, true);
		assertDisparaAlarme("24/02/2015 1:50 AM", alarme, true);
		assertDisparaAlarme("24/02/2015 3:00 AM", alarme, false);
		
		alarme.setHorario(getHorario("20/02/2015 10:20 PM"));
		assertDisparaAlarme("20/02/2015 11:30 PM", alarme, true);
		assertDisparaAlarme("21/02/2015 12:40 AM", alarme, true);
		assertDisparaAlarme("21/02/2015 1:50 AM", alarme, true);
		assertDisparaAlarme("21/02/2015 3:00 AM", alarme, false);
	}
	
	@Test
	public void testProblemaMes1minuto() {
		Alarme alarme = new Alarme();
		alarme.setHorario(getHorario("19/02/2002 4:48 PM"));
		alarme.setPassosRepeticao(1);
		alarme.setRepete(-1);
		alarme.setUnidadeRepeticao(4);
		assertDisparaAlarme("19/07/2014 4:48 PM", alarme, true);
		Calendar hor = getHorario("19/07/2014 4:49 PM");
		// A moment one minute past the due time, with seconds set to 3 since parsed times carry
		// none, must not fire for this monthly alarm.
		hor.set(Calendar.SECOND, 3);
		assertDisparaAlarme(hor, alarme, false);
	}
}
