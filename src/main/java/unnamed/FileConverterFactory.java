/*
 * Lets Retrofit send a java.io.File as a request body, labelled with a MIME type guessed from the
 * file extension.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class FileConverterFactory extends Converter.Factory {

    public static FileConverterFactory create() {
        return new FileConverterFactory();
    }

    @Override
    public Converter<File, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Only the exact File class matches. Returning null makes Retrofit fall through to the
        // next factory, such as Jackson.
        if (type == File.class) {
            return new FileConverter();
        }
        return null;
    }

    static class FileConverter implements Converter<File, RequestBody> {

        private FileConverter() {
        }

        public RequestBody convertFile(File file) throws IOException {
            // RequestBody.create(MediaType, File) streams the file's bytes when the request is
            // written, and the media type comes from MimeTypes, so a.png would go out as
            // image/png.
            return RequestBody.create(MediaType.parse(MimeTypes.getMimeType(file)), file);
        }

        @Override
        public RequestBody convert(File file) throws IOException {
            return convertFile(file);
        }
    }
}
