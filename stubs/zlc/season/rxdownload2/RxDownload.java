// Stand-in for RxDownload (zlc.season.rxdownload2): downloads a URL with OkHttp into
// savePath/saveName and reports the progress as DownloadStatus items.
package zlc.season.rxdownload2;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import zlc.season.rxdownload2.entity.DownloadStatus;

public class RxDownload {
    private static RxDownload instance;
    private final Context context;
    private final OkHttpClient client = new OkHttpClient();

    private RxDownload(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized RxDownload getInstance(Context context) {
        if (instance == null) instance = new RxDownload(context);
        return instance;
    }

    /** Each item from upstream starts the download; without a savePath the app's files folder is used. */
    public <Upstream> ObservableTransformer<Upstream, DownloadStatus> transform(final String url, final String saveName, final String savePath) {
        return upstream -> upstream.flatMap(item -> download(url, saveName, savePath));
    }

    /** The file that saveName in savePath names. */
    public File[] getRealFiles(String saveName, String savePath) {
        // RxDownload returns the saved file together with its temporary and last-modified
        // companion files, while this stub returns only the saved file.
        return new File[]{new File(folder(savePath), saveName)};
    }

    private File folder(String savePath) {
        return savePath != null ? new File(savePath) : context.getFilesDir();
    }

    private Observable<DownloadStatus> download(final String url, final String saveName, final String savePath) {
        // The stub fetches the whole file in a single plain request on the subscribing thread,
        // with none of RxDownload's range splitting, temporary file or retries.
        return Observable.create(emitter -> {
            Request request = new Request.Builder().url(url).build();
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                File target = getRealFiles(saveName, savePath)[0];
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) parent.mkdirs();
                long total = body.contentLength();
                long done = 0;
                long lastReport = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                    int read;
                    while ((read = in.read(buffer)) != -1 && !emitter.isDisposed()) {
                        out.write(buffer, 0, read);
                        done += read;
                        // About one item for each percent, not one for each buffer.
                        if (total <= 0 || done - lastReport >= total / 100 || done == total) {
                            lastReport = done;
                            emitter.onNext(new DownloadStatus(done, total > 0 ? total : done));
                        }
                    }
                }
                emitter.onComplete();
            } catch (IOException e) {
                emitter.tryOnError(e);
            }
        });
    }
}
