// Stand-in for the game server's start: ticks 20 times a second and runs the console lines of
// standard input, one a tick, in order. End of input stops the server as "stop" does.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Main {

    private static final long TICK_NANOS = 50_000_000L;

    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(new Runnable() {

            @Override
            public void run() {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        lines.add(line);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                lines.add("stop");
            }
        });
        reader.setDaemon(true);

        StandInServer server = new StandInServer(System.out);
        server.load();
        reader.start();
        long next = System.nanoTime();
        int wait = 0;
        while (server.isRunning()) {
            server.tick();
            if (wait > 0) {
                wait--;
            }
            String line = wait == 0 ? lines.poll() : null;
            if (line != null && line.trim().matches("wait \\d+")) {
                wait = Integer.parseInt(line.trim().substring(5));
            } else if (line != null) {
                server.run(line);
            }
            next += TICK_NANOS;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            }
        }
        System.out.flush();
        System.exit(0);
    }
}
