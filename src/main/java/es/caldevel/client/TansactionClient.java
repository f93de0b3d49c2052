/*
 * Service client that adds nothing to BaseClient's shared request methods.
 */
package es.caldevel.client;

public class TansactionClient extends BaseClient {

	public TansactionClient(String urlBaseWebServices) {
		super(urlBaseWebServices);
	}

	
		
}
