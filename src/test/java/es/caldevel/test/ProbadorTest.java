/*
 * Runs Probador.main against a ticket server on a free port, captures what it prints, and passes
 * only if the output contains "true".
 */
package es.caldevel.test;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import ticketserver.TicketServer;

import static org.junit.Assert.assertTrue;

/** Probador's main logs in and checks its token through BaseClient against the stand-in server. */
public class ProbadorTest {

    @Test
    public void mainLogsInAgainstTheStandIn() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        try (TicketServer server = TicketServer.start(0)) {
            // Set before main runs, pointing at the server's /api/v1/ routes.
            System.setProperty("probador.url", server.getBaseUrl() + "/api/v1/");
            System.setOut(new PrintStream(out, true));
            Probador.main(new String[0]);
        } finally {
            // System.out is restored even if main throws; the captured text is then echoed and
            // checked.
            System.setOut(console);
        }
        console.print(out);
        assertTrue(out.toString(), out.toString().contains("true"));
    }
}
