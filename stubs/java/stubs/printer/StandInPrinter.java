package stubs.printer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a network printer (receipt, kitchen or label; raw TCP, port 9100 on a real one): it listens on
 * 127.0.0.1 and keeps the bytes of each connection, read to its end, as one print job, exactly as the app sent them
 * (ESC/POS or TSPL). Like the real printers it answers nothing. {@link #refuse()} stops listening, so connections are
 * refused as by a printer that is switched off; {@link #listen()} takes the same port again.
 */
public final class StandInPrinter implements Closeable {
    private final List<byte[]> jobs = new ArrayList<>();
    private int port;
    private ServerSocket server;

    private StandInPrinter() {}

    /** Listens on 127.0.0.1:port (0 = any free port). */
    public static StandInPrinter start(int port) throws IOException {
        StandInPrinter printer = new StandInPrinter();
        printer.port = port;
        printer.listen();
        return printer;
    }

    public int port() {
        return port;
    }

    /** Takes connections (again) on this printer's port. */
    public synchronized void listen() throws IOException {
        if (server != null) return;
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        port = socket.getLocalPort();
        server = socket;
        Thread accepting = new Thread(() -> accept(socket), "stand-in printer " + port);
        accepting.setDaemon(true);
        accepting.start();
    }

    /** Stops listening: new connections are refused until {@link #listen()}. */
    public synchronized void refuse() throws IOException {
        if (server != null) server.close();
        server = null;
    }

    /** The jobs printed so far, in order of arrival. */
    public synchronized List<byte[]> jobs() {
        return new ArrayList<>(jobs);
    }

    /** Waits until at least count jobs have arrived and returns all of them; fails after the timeout. */
    public synchronized List<byte[]> awaitJobs(int count, long timeoutSeconds) throws InterruptedException {
        long until = System.currentTimeMillis() + timeoutSeconds * 1000;
        while (jobs.size() < count) {
            long left = until - System.currentTimeMillis();
            if (left <= 0) {
                throw new AssertionError("Printer on port " + port + " got " + jobs.size() + " of " + count + " jobs");
            }
            wait(left);
        }
        return new ArrayList<>(jobs);
    }

    @Override
    public void close() throws IOException {
        refuse();
    }

    private void accept(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                Socket connection = socket.accept();
                Thread reading = new Thread(() -> read(connection), "stand-in printer job " + port);
                reading.setDaemon(true);
                reading.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void read(Socket connection) {
        try (Socket socket = connection; InputStream in = socket.getInputStream()) {
            socket.setSoTimeout(60_000);
            byte[] job = in.readAllBytes();
            if (job.length == 0) return;
            synchronized (this) {
                jobs.add(job);
                notifyAll();
            }
        } catch (IOException ignored) {
            // A connection broken off mid-job prints nothing.
        }
    }

    /** For a run: {@code java stubs.printer.StandInPrinter PORT...}; each job is saved as job-PORT-N.bin. */
    public static void main(String[] args) throws Exception {
        for (String arg : args) {
            StandInPrinter printer = start(Integer.parseInt(arg));
            Thread saving = new Thread(() -> {
                try {
                    for (int n = 1; ; n++) {
                        byte[] job = printer.awaitJobs(n, Long.MAX_VALUE / 2000).get(n - 1);
                        Files.write(Path.of("job-" + printer.port() + "-" + n + ".bin"), job);
                        System.out.println("Printer " + printer.port() + ": job " + n + ", " + job.length + " bytes");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            saving.start();
            System.out.println("Stand-in printer on 127.0.0.1:" + printer.port());
        }
    }
}
