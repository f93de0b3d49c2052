/*
 * Base for a task run by PoolHilos: the pool sets the shared and per-task parameter maps and the
 * Thread before starting it, run in a subclass reads those maps and stores its outcome with
 * setResultado, and callers read it through getResultado after the pool returns.
 */
package es.caldevel.controlacceso.util.hilos;

import java.util.Map;

public abstract class Hilo implements Runnable {

	Map<String, Object> parametrosComunes;

	Map<String, Object> parametrosHilo;

	private Thread thread;

	private ResultadoHilo resultado;
	
	public Hilo() {
		
	}
	
	/*
	 * SETTERS AND GETTERS
	 */
	void setParamatrosComunes(Map<String, Object> parametrosComunes) {
		this.parametrosComunes = parametrosComunes;
	}

	void setParamatrosHilo(Map<String, Object> parametrosHilo) {
		this.parametrosHilo = parametrosHilo;
	}

	Thread getThread() {
		return thread;
	}

	void setThread(Thread thread) {
		this.thread = thread;
	}

	public ResultadoHilo getResultado() {
		return resultado;
	}

	void setResultado(ResultadoHilo resultado) {
		this.resultado = resultado;
	}
}
