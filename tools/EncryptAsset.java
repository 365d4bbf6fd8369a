import com.qualera.gen.Crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

// Encrypts one plain asset with the app's own Crypto: EncryptAsset KEY PLAIN OUT ("-" as KEY = Crypto's built-in key)
public class EncryptAsset {
    public static void main(String[] args) throws Exception {
        String key = args[0].equals("-") ? Crypto.BUILT_IN_KEY : args[0];
        String text = new String(Files.readAllBytes(Path.of(args[1])), StandardCharsets.UTF_8);
        Path out = Path.of(args[2]);
        // Path.getParent() is null when OUT has no directory part, so OUT must name a folder, e.g.
        // assets/data.bin.
        Files.createDirectories(out.getParent());
        // Crypto.encrypt returns Base64 text, so it is decoded and OUT holds the raw encrypted
        // bytes.
        Files.write(out, Base64.decode(Crypto.encrypt(text, key), Base64.DEFAULT));
    }
}
