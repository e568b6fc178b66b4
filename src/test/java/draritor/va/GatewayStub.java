package draritor.va;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Runs the payment gateway stand-in (stubs/PaymentGatewayStub.java) as a child process on the port
 * the build gives the program's proxy settings (stub.port).
 */
public class GatewayStub {
	public static final String PORT = System.getProperty("stub.port", "8111");
	private final Process process;

	private GatewayStub(Process process) {
		this.process = process;
	}

	/** Starts `java stubs/PaymentGatewayStub.java PORT` and waits until it listens. */
	public static GatewayStub start() throws IOException, InterruptedException {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process process = new ProcessBuilder(java, "stubs/PaymentGatewayStub.java", PORT).redirectErrorStream(true)
				.redirectOutput(new File("target/gateway-stub.log")).start();
		for (int i = 0; i < 600; i++) {
			if (!process.isAlive()) {
				throw new IllegalStateException("the stand-in stopped, see target/gateway-stub.log");
			}
			try (Socket socket = new Socket("localhost", Integer.parseInt(PORT))) {
				return new GatewayStub(process);
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		process.destroy();
		throw new IllegalStateException("the stand-in did not listen on port " + PORT);
	}

	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}
}
