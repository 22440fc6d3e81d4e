package prilalio.common.api;

import com.ralrovio.android.prilalio.life.model.Result;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;
import rx.functions.Func1;

/**
 * Uploads local images and emits the url the server stores each under; a failed upload emits an
 * empty url.
 */
public class ImageUploader {

    public static Observable<String> uploadImage(String path) {
        File file = new File(path);
        // The file is read only when the request is written. A missing path therefore fails as
        // onError on subscription, not here.
        MultipartBody.Part part = MultipartBody.Part.createFormData("image", file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        return ApiClient.getInstance().getCommonApi().uploadImage(part).map(new Func1<Result<String>, String>() {
            @Override
            public String call(Result<String> result) {
                // A non-zero code or null data becomes "". Network and read failures still arrive
                // as onError.
                return result.code == 0 && result.data != null ? result.data : "";
            }
        });
    }

    /**
     * Uploads one after another and emits the urls in the order of the paths.
     */
    public static Observable<List<String>> uploadImages(List<String> paths) {
        // concatMap starts each upload only after the previous one ends, which keeps the urls in
        // path order. A single onError ends the batch and toList emits nothing. Empty paths emit
        // an empty list.
        return Observable.from(paths).concatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String path) {
                return uploadImage(path);
            }
        }).toList();
    }
}
