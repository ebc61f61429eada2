package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the server of the voice coach's language packs (VoiceFeedbackDownloadManager's
 * voicePackHost): {@code GET voices/android/<code>/<code><md5>.zip}, the code a language with the
 * number of its voice or without ("de", "de2"), answers, for the six languages
 * the app speaks, a zip it builds of one clip per word the app's TTS engines say and per number
 * from 0 to 99, each a short WAV tone of its own pitch named {@code <word>.wav}. Other languages
 * get 404.
 */
final class VoicePacks {
    private static final List<String> LANGUAGES = Arrays.asList("en", "de", "fr", "it", "es", "ja");

    private static final String WORDS = "hundred thousand point ein eine et 21e 31e 41e 51e 61e 81e mille cien ciento"
            + " 300 500 600 800 900 3000 8000 4_hrs 9_hrs 1_min 3_min 6_min 10_min 6_km 10_km 20_km 30_km 40_km"
            + " 50_km 60_km 70_km 80_km 90_km hour hours minute minutes second seconds kilometer kilometers mile"
            + " miles kph mph duration distance speed pace heartrate speedOverall paceOverall sumTotalTime"
            + " sumTotalDistance sumAvgSpeed sumAvgPace sumAvgHeartrate";

    private static final int SAMPLE_RATE = 8000;

    void addRoutes(StubServer server) {
        server.open("GET", "voices/android/(([a-z]{2})\\d*)/\\1(\\w+)\\.zip", call -> {
            if (!LANGUAGES.contains(call.param(2))) {
                throw new StubServer.Status(404, "no voice pack for " + call.param(1));
            }
            return pack();
        });
    }

    private static byte[] pack() throws IOException {
        List<String> clips = new ArrayList<String>(Arrays.asList(WORDS.split(" ")));
        for (int number = 0; number < 100; number++) {
            clips.add(String.valueOf(number));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < clips.size(); i++) {
                zip.putNextEntry(new ZipEntry(clips.get(i) + ".wav"));
                zip.write(tone(300 + 5 * i));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A quarter of a second of the pitch as 8-bit mono PCM in a WAV file. */
    static byte[] tone(int hertz) {
        int samples = SAMPLE_RATE / 4;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        wav.putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE).putShort((short) 1).putShort((short) 8);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hertz * i / SAMPLE_RATE)));
        }
        return wav.array();
    }
}
