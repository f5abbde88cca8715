package com.arthenica.ffmpegkit;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Not a class of ffmpeg-kit: the runner behind the ffmpeg-kit stand-in (the library is not
 * served by a registry here). It hands a command to Debian's /usr/bin/ffmpeg
 * through ProcessBuilder on a background thread, passes each stderr line on with the level ffmpeg
 * printed for it, passes the output time of each progress line ("time=00:01:02.50") on in ms, and
 * reports ffmpeg's real exit code when the process has ended. ffmpeg runs with -nostdin, as in
 * ffmpeg-kit, so an existing output file is not overwritten unless the command says -y.
 */
public final class FFmpegRunner {
    public interface Listener {
        /** level is the name ffmpeg prints ("error", "info" ...), or null for a line without one. */
        void onLog(String level, String message);

        void onTime(long timeMs);

        void onExit(int returnCode);
    }

    private static final Pattern LEVEL = Pattern.compile("^\\[(quiet|panic|fatal|error|warning|info|verbose|debug|trace)\\] ?");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2})\\.(\\d+)");

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ffmpeg");
        thread.setDaemon(true);
        return thread;
    });
    private static final Set<Process> RUNNING = ConcurrentHashMap.newKeySet();

    private FFmpegRunner() {
    }

    /** Splits a command line at spaces; a part in single or double quotes stays one argument. */
    public static String[] parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inArgument = false;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                inArgument = true;
            } else if (c == ' ') {
                if (inArgument) {
                    arguments.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument) {
            arguments.add(current.toString());
        }
        return arguments.toArray(new String[0]);
    }

    public static void runAsync(String[] arguments, Listener listener) {
        EXECUTOR.execute(() -> listener.onExit(run(arguments, listener)));
    }

    /** Ends every running ffmpeg; each then reports the exit code it ends with. */
    public static void cancelAll() {
        for (Process process : RUNNING) {
            process.destroy();
        }
    }

    private static int run(String[] arguments, Listener listener) {
        List<String> command = new ArrayList<>();
        command.add("/usr/bin/ffmpeg");
        command.add("-nostdin");
        command.add("-loglevel");
        command.add("+level");
        for (String argument : arguments) {
            command.add(argument);
        }
        Process process;
        try {
            process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException e) {
            listener.onLog("error", "cannot start ffmpeg: " + e.getMessage());
            return 1;
        }
        RUNNING.add(process);
        try {
            process.getOutputStream().close();
            readLines(new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8), listener);
        } catch (IOException e) {
            // cancelAll closes the streams of the process it ends; its exit code follows.
        }
        try {
            return process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            listener.onLog("error", "interrupted");
            return 1;
        } finally {
            RUNNING.remove(process);
        }
    }

    /** Progress lines end in '\r', the others in '\n'. */
    private static void readLines(Reader reader, Listener listener) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = reader.read()) != -1) {
            if (c == '\r' || c == '\n') {
                deliver(line.toString(), listener);
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        }
        deliver(line.toString(), listener);
    }

    private static void deliver(String line, Listener listener) {
        if (line.trim().isEmpty()) {
            return;
        }
        String level = null;
        Matcher levelMatcher = LEVEL.matcher(line);
        if (levelMatcher.find()) {
            level = levelMatcher.group(1);
            line = line.substring(levelMatcher.end());
        }
        listener.onLog(level, line);
        Matcher time = TIME.matcher(line);
        if (time.find()) {
            String fraction = (time.group(4) + "00").substring(0, 3);
            listener.onTime(((Long.parseLong(time.group(1)) * 60 + Long.parseLong(time.group(2))) * 60
                    + Long.parseLong(time.group(3))) * 1000 + Long.parseLong(fraction));
        }
    }
}
