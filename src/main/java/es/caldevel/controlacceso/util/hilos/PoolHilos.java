/*
 * Runs one instance of a Hilo subclass for each per-task parameter map, each on its own thread,
 * keeping at most maxHilos alive at once and interrupting any that run past the timeout.
 * ejecutarHilos blocks its caller, polling every 100 to 300 ms, until every task has been started
 * and none is still active; getHilosEjecutados then lists the tasks in parameter order, for their
 * results.
 */
package es.caldevel.controlacceso.util.hilos;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PoolHilos {
	private final Class<Hilo> claseHilo;

	private final Map<String, Object> parametrosComunes;

	private final List<Map<String, Object>> parametrosHilo;

	/**
	 * Any value of 0 or less, like this default of -1, turns the timeout off.
	 */
	private long timeoutHiloMiliseg = -1;

	private final int maxHilos;
	
	private final List<Hilo> hilosEjecutados = new ArrayList<>();

	private PoolHilos(Class claseHilo, final List<Map<String, Object>> parametrosHilo, Map<String, Object> parametrosComunes, int maxHilos) throws Exception {
		// newInstance later also needs a public no-argument constructor in the subclass.
		if (!Hilo.class.isAssignableFrom(claseHilo)) {
			throw new Exception("La clase " + claseHilo.getName() +" no hereda de es.caldevel.controlacceso.util.hilos.Hilo.");
		}
		this.claseHilo = claseHilo;
		this.parametrosComunes = parametrosComunes;
		this.parametrosHilo = parametrosHilo;
		this.maxHilos = maxHilos;
	}

	public PoolHilos(Class claseHilo, final List<Map<String, Object>> parametrosHilo, Map<String, Object> parametrosComunes, int maxHilos, long timeoutHiloMiliseg) throws Exception{
		this(claseHilo, parametrosHilo, parametrosComunes, maxHilos);
		this.timeoutHiloMiliseg = timeoutHiloMiliseg;
	}

	public void ejecutarHilos() throws Exception {
		
		if (parametrosHilo == null){
			throw new Exception("Faltan los parámetros para cada uno de los hilos");
		}
		// An empty list starts nothing and returns after one 300 ms pause.
		int numeroHilos = parametrosHilo.size();
		
		List<Hilo> hilosActivos = new ArrayList<Hilo>();
		List<Long> tiemposInicioHilos = new ArrayList<Long>();
		
		int hilosCreados = 0;
		do
		{
			// Walks backwards so that removing by index leaves the unvisited entries in place;
			// hilosActivos and tiemposInicioHilos stay parallel by index.
			for (int i = hilosActivos.size()-1; i>=0; i--){
				Hilo hilo = hilosActivos.get(i);
				if (!hilo.getThread().isAlive()){
					hilosActivos.remove(i);
					tiemposInicioHilos.remove(i);
				} else if (timeoutHiloMiliseg > 0 && System.currentTimeMillis() - tiemposInicioHilos.get(i) > timeoutHiloMiliseg){
					hilo.getThread().interrupt();
					Thread.sleep(2000);
					// Set after a 2 s wait, so it replaces whatever result the thread stored
					// meanwhile.
					hilo.setResultado(new ResultadoHilo(ResultadoHilo.ResultadoEjecucion.TIMEOUT, "Timeout"));
					hilosActivos.remove(i);
					tiemposInicioHilos.remove(i);
				}
			}
			
			// A maxHilos of 0 or less means no limit. Example: 5 maps with maxHilos 2 start two
			// threads, then one more each time a pass finds a free slot.
			if (hilosCreados < numeroHilos && (maxHilos <= 0 || hilosActivos.size() < maxHilos)){
				Map<String, Object> parametrosHiloEjecucionActual = parametrosHilo.get(hilosCreados);
				Hilo hilo = claseHilo.newInstance();
				hilo.setParamatrosComunes(parametrosComunes);
				hilo.setParamatrosHilo(parametrosHiloEjecucionActual);
				Thread thread = new Thread(hilo);
				hilo.setThread(thread);
				thread.start();
				hilosActivos.add(hilo);
				tiemposInicioHilos.add(System.currentTimeMillis());
				hilosEjecutados.add(hilo);
				hilosCreados++;
				Thread.sleep(100);
			} else {
				Thread.sleep(300);
			}
		}
		while (hilosActivos.size() != 0);
	}
	
	public List<Hilo> getHilosEjecutados() {
		return hilosEjecutados;
	}
}
