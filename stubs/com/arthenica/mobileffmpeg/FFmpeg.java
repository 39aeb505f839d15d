// Stand-in for mobile-ffmpeg's FFmpeg entry point (com.arthenica.mobileffmpeg, not served by Maven Central).
// It runs the machine's ffmpeg program (Debian's `ffmpeg`; the system property "ffmpeg.path" or the
// environment variable FFMPEG_PATH may name another) on the same arguments. A command string is split on
// spaces outside quotes, the quotes dropped and a quote of the other kind kept inside a quoted part.
// Asynchronous runs go on worker threads; as in mobile-ffmpeg, their ExecuteCallback is called on the main
// thread (the other stand-ins' own overload, with a progress callback, calls back on the worker); progress
// ("time=" of the program's output) goes to Config's statistics callback; cancel ends the process and the run returns
// Config.RETURN_CODE_CANCEL.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    private static final AtomicLong executionIds = new AtomicLong(3000);
    private static final Set<Long> pending = ConcurrentHashMap.newKeySet();
    private static final Set<Long> cancelled = ConcurrentHashMap.newKeySet();
    private static final Map<Long, Process> running = new ConcurrentHashMap<>();
    private static final Map<Long, StatisticsCallback> ownProgress = new ConcurrentHashMap<>();
    private static final Map<Long, Integer> inputDurations = new ConcurrentHashMap<>();
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ffmpeg-run");
        t.setDaemon(true);
        return t;
    });
    private static final Pattern TIME = Pattern.compile("time=\\s*(-?)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern DURATION = Pattern.compile("^\\s*Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern FRAME = Pattern.compile("frame=\\s*(\\d+)");

    public static int execute(String command) {
        return execute(parseArguments(command));
    }

    public static int execute(String[] arguments) {
        long id = executionIds.incrementAndGet();
        pending.add(id);
        return run(id, arguments);
    }

    public static long executeAsync(String command, ExecuteCallback callback) {
        return executeAsync(parseArguments(command), callback);
    }

    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        return executeAsync(arguments, callback == null ? null : (id, rc) -> main.post(() -> callback.apply(id, rc)), null);
    }

    /**
     * For the other stand-ins that compose through ffmpeg (not in mobile-ffmpeg): the run's progress
     * goes to the given callback instead of Config's global one.
     */
    public static long executeAsync(String[] arguments, ExecuteCallback callback, StatisticsCallback progress) {
        final long id = executionIds.incrementAndGet();
        pending.add(id);
        if (progress != null) ownProgress.put(id, progress);
        executor.execute(() -> {
            int rc = run(id, arguments);
            if (callback != null) callback.apply(id, rc);
        });
        return id;
    }

    /** Cancels every run still going. */
    public static void cancel() {
        for (Long id : new ArrayList<>(pending)) cancel(id);
    }

    /** Cancels one run; an id that is unknown or already finished changes nothing. */
    public static void cancel(long executionId) {
        if (!pending.contains(executionId)) return;
        cancelled.add(executionId);
        Process process = running.get(executionId);
        if (process != null) process.destroy();
    }

    public static String[] parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inSingle = false;
        boolean inDouble = false;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            if (c == ' ' && !inSingle && !inDouble) {
                if (current.length() > 0) {
                    arguments.add(current.toString());
                    current.setLength(0);
                }
            } else if (c == '\'' && !inDouble) {
                inSingle = !inSingle;
            } else if (c == '"' && !inSingle) {
                inDouble = !inDouble;
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) arguments.add(current.toString());
        return arguments.toArray(new String[0]);
    }

    static String program() {
        String path = System.getProperty("ffmpeg.path");
        if (path == null || path.isEmpty()) path = System.getenv("FFMPEG_PATH");
        return path == null || path.isEmpty() ? "ffmpeg" : path;
    }

    private static int run(long id, String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add(program());
        command.add("-hide_banner");
        command.add("-nostdin");
        command.addAll(Arrays.asList(arguments));
        StringBuilder output = new StringBuilder();
        int rc;
        try {
            if (cancelled.contains(id)) {
                rc = Config.RETURN_CODE_CANCEL;
            } else {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                running.put(id, process);
                if (cancelled.contains(id)) process.destroy();
                readOutput(id, process, output);
                int exit = process.waitFor();
                rc = cancelled.contains(id) ? Config.RETURN_CODE_CANCEL : exit;
            }
        } catch (IOException e) {
            output.append(e).append('\n');
            rc = cancelled.contains(id) ? Config.RETURN_CODE_CANCEL : 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            rc = Config.RETURN_CODE_CANCEL;
        } finally {
            running.remove(id);
            ownProgress.remove(id);
            inputDurations.remove(id);
            pending.remove(id);
            cancelled.remove(id);
        }
        Config.finished(output.toString(), rc);
        if (rc != Config.RETURN_CODE_SUCCESS && rc != Config.RETURN_CODE_CANCEL) {
            Log.w(Config.TAG, "ffmpeg " + String.join(" ", arguments) + " -> rc " + rc);
        }
        return rc;
    }

    /** Reads the program's output line by line (progress lines end in '\r') and reports progress. */
    private static void readOutput(long id, Process process, StringBuilder output) throws IOException {
        try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                if (c == '\r' || c == '\n') {
                    if (line.length() > 0) {
                        onLine(id, line.toString());
                        output.append(line).append('\n');
                        line.setLength(0);
                    }
                } else {
                    line.append((char) c);
                }
            }
            if (line.length() > 0) {
                onLine(id, line.toString());
                output.append(line).append('\n');
            }
        }
    }

    private static void onLine(long id, String line) {
        Matcher duration = DURATION.matcher(line);
        if (duration.find() && !inputDurations.containsKey(id)) {
            inputDurations.put(id, (int) Math.round(seconds(duration.group(1), duration.group(2), duration.group(3)) * 1000));
        }
        Matcher time = TIME.matcher(line);
        if (!time.find() || !line.contains("frame=") && !line.contains("size=")) return;
        double seconds = time.group(1).isEmpty() ? seconds(time.group(2), time.group(3), time.group(4)) : 0;
        Matcher frame = FRAME.matcher(line);
        int frameNumber = frame.find() ? Integer.parseInt(frame.group(1)) : 0;
        Integer inputDuration = inputDurations.get(id);
        Statistics statistics = new Statistics(id, frameNumber, (int) Math.round(seconds * 1000),
                inputDuration == null ? 0 : inputDuration);
        StatisticsCallback own = ownProgress.get(id);
        if (own != null) own.apply(statistics);
        else Config.statistics(statistics);
    }

    private static double seconds(String hours, String minutes, String seconds) {
        return Integer.parseInt(hours) * 3600.0 + Integer.parseInt(minutes) * 60.0 + Double.parseDouble(seconds);
    }
}
