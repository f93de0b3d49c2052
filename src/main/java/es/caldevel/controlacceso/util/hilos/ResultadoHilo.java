/*
 * Outcome of one Hilo run: an OK, KO or TIMEOUT status, an optional message (PoolHilos sets
 * "Timeout" on a timeout) and a key–value map that IpCheckerThread fills on success. Its
 * constructors and most setters are package-private, so only classes in this package create and
 * fill it.
 */
package es.caldevel.controlacceso.util.hilos;

import java.util.HashMap;

public class ResultadoHilo {
	private ResultadoEjecucion resultado;
	private String mensaje;
	private HashMap<String, Object> result;

	ResultadoHilo(ResultadoEjecucion resultado, String mensaje){
		this.resultado = resultado;
		this.mensaje = mensaje;
	}
	
	ResultadoHilo(){
		
	}
	
	public ResultadoEjecucion getResultado() {
		return resultado;
	}
	
	void setResultado(ResultadoEjecucion resultado) {
		this.resultado = resultado;
	}
	
	public String getMensaje() {
		return mensaje;
	}
	
	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}
	
	public HashMap<String, Object> getResult() {
		return result;
	}
	
	void setResult(HashMap<String, Object> result) {
		this.result = result;
	}
	
	public static enum ResultadoEjecucion {OK, TIMEOUT, KO}
}
