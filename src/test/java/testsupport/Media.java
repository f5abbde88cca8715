package testsupport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test media made and read with Debian's ffmpeg and ffprobe. */
public final class Media {
    private Media() {
    }

    /** A sine tone of the given length, with title and artist tags; ext picks the format (mp3, wav, m4a...). */
    public static File song(File dir, String name, int seconds, int hz, boolean stereo, String title, String artist) {
        dir.mkdirs();
        File out = new File(dir, name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=" + hz + ":sample_rate=44100:duration=" + seconds,
                "-ac", stereo ? "2" : "1", "-metadata", "title=" + title, "-metadata", "artist=" + artist,
                out.getAbsolutePath());
        return out;
    }

    /** Tones one after another, each secondsEach long (an mp3 for tones that change with time). */
    public static File tones(File dir, String name, int secondsEach, boolean stereo, int... hz) {
        dir.mkdirs();
        File out = new File(dir, name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        StringBuilder concat = new StringBuilder();
        for (int i = 0; i < hz.length; i++) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=" + hz[i] + ":sample_rate=44100:duration=" + secondsEach));
            concat.append('[').append(i).append(":a]");
        }
        cmd.addAll(Arrays.asList("-filter_complex", concat + "concat=n=" + hz.length + ":v=0:a=1", "-ac", stereo ? "2" : "1",
                out.getAbsolutePath()));
        run(cmd.toArray(new String[0]));
        return out;
    }

    /** A short test video of the given size. */
    public static File video(File dir, String name, int seconds, int width, int height) {
        dir.mkdirs();
        File out = new File(dir, name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", "-pix_fmt", "yuv420p", out.getAbsolutePath());
        return out;
    }

    /** ffprobe's value of one entry, e.g. probe(f, "a:0", "stream=channels") or probe(f, "v:0", "stream=width"). */
    public static String probe(File file, String stream, String entry) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        if (stream != null) {
            cmd.addAll(Arrays.asList("-select_streams", stream));
        }
        cmd.addAll(Arrays.asList("-show_entries", entry, "-of", "default=noprint_wrappers=1:nokey=1", file.getAbsolutePath()));
        return run(cmd.toArray(new String[0])).trim();
    }

    /** The video's frame at the given second, written to png. */
    public static File frame(File video, double second, File png) {
        run("ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(second), "-i", video.getAbsolutePath(), "-frames:v", "1", png.getAbsolutePath());
        return png;
    }

    /** The container's duration in seconds. */
    public static double duration(File file) {
        return Double.parseDouble(probe(file, null, "format=duration"));
    }

    private static String run(String... cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IllegalStateException(String.join(" ", cmd) + ": " + out);
            }
            return out;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
