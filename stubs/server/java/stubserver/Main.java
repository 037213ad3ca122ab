package stubserver;

/**
 * Starts the backend stand-in on its own: {@code Main [port]} (default 8090). It runs until the
 * process ends; captchas show in its log.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        StubServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
    }
}
