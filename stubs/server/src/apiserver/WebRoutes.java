/* Part of the replacement for the app's API server (see ApiServer): web page endpoints. */
package apiserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The web pages the app opens in its web screen and its H5 video container: each file of the h5
 * folder beside the data file, at /h5/<file name>. Their scripts call the app's JS bridge.
 */
class WebRoutes {

    static void register(ApiServer server, State state) {
        Path folder = server.dataDir().resolve("h5");
        if (!Files.isDirectory(folder)) {
            return;
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, "*.html")) {
            for (Path file : files) {
                final String html = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                server.page("/h5/" + file.getFileName(), call -> html);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
