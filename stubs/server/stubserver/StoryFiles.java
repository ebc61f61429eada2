package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the file server of the story runs' audio (AmazonDownloadHelper's endpoint):
 * {@code GET <bucket>/<folder>/<key>_<lang>.mp3} and {@code <key>_preview_<lang>.mp3} answer, for
 * the seven story runs the app's catalogue seeds and its languages de and en, a short WAV tone of
 * the story's own pitch (the app only stores and plays the file). The folder is the story's as the
 * app names it: the MD5 hex of "--key--secret--". Anything else gets 404.
 */
final class StoryFiles {
    private static final List<String> KEYS = Arrays.asList("story_run_adventure_1", "story_run_fantasy_1",
            "story_run_motivation_1", "story_run_travel_1", "story_run_inspiration_1", "story_run_adventure_2",
            "story_run_motivation_2");

    private static final List<String> LANGUAGES = Arrays.asList("de", "en");

    private static final String SECRET = "STORY_SECRET_KEY_PLACEHOLDER";

    void addRoutes(StubServer server) {
        server.open("GET", "[\\w.-]+/([0-9a-f]{32})/(\\w+?)(_preview)?_([a-z]{2})\\.mp3", call -> {
            String key = call.param(2);
            if (!KEYS.contains(key) || !LANGUAGES.contains(call.param(4)) || !call.param(1).equals(folder(key))) {
                throw new StubServer.Status(404, "no story file " + call.path);
            }
            return VoicePacks.tone(400 + 50 * KEYS.indexOf(key) + (call.param(3) == null ? 0 : 25));
        });
    }

    private static String folder(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(("--" + key + "--" + SECRET + "--").getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
