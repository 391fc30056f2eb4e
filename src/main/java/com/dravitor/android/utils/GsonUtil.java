package com.dravitor.android.utils;

import android.os.Bundle;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.mime.TypedFile;

/**
 * The one Gson of the app, for the server's JSON and for models passed through Bundles and
 * Intents. Fields are named in snake_case (firstName is "first_name"; the m of mPatientName is
 * dropped), dates are ISO-8601 and a TypedFile is written as its mime type and path.
 */
public class GsonUtil {

    private static final String WRITE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Tried in this order after a "Z" or "+hh:mm" zone is turned into "+hhmm"; the whole text
     * must match.
     */
    private static final String[] READ_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd"};

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(new SnakeCaseNaming())
            .registerTypeAdapter(Date.class, new DateAdapter().nullSafe())
            .registerTypeAdapter(TypedFile.class, new TypedFileAdapter().nullSafe())
            .setExclusionStrategies(new BundleExclusion())
            .create();

    public static Gson getGson() {
        return GSON;
    }

    /**
     * Reads a server time: "2015-03-04T12:34:56.789Z", the same without milliseconds or with a
     * "+01:00" zone, or a plain "2015-03-04" (midnight UTC). Null when the text is none of these.
     */
    static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        String zoned = text.trim().replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        for (String pattern : READ_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(zoned, position);
            if (date != null && position.getIndex() == zoned.length()) {
                return date;
            }
        }
        return null;
    }

    /**
     * Leaves out Bundle fields, such as the extras of the android.location.Address rows that the
     * pharmacy search writes as JSON: their insides are not data, and on a JVM they cannot be
     * read by reflection.
     */
    private static class BundleExclusion implements ExclusionStrategy {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> type) {
            return type == Bundle.class;
        }
    }

    private static class SnakeCaseNaming implements FieldNamingStrategy {
        @Override
        public String translateName(Field field) {
            String name = field.getName();
            if (name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1))) {
                name = name.substring(1);
            }
            StringBuilder json = new StringBuilder();
            for (char c : name.toCharArray()) {
                if (Character.isUpperCase(c) && json.length() > 0) {
                    json.append('_');
                }
                json.append(Character.toLowerCase(c));
            }
            return json.toString();
        }
    }

    private static class DateAdapter extends TypeAdapter<Date> {
        @Override
        public void write(JsonWriter out, Date date) throws IOException {
            SimpleDateFormat format = new SimpleDateFormat(WRITE_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            out.value(format.format(date));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            String text = in.nextString();
            Date date = parseDate(text);
            if (date == null) {
                throw new JsonSyntaxException("Not a date: " + text);
            }
            return date;
        }
    }

    private static class TypedFileAdapter extends TypeAdapter<TypedFile> {
        @Override
        public void write(JsonWriter out, TypedFile typedFile) throws IOException {
            out.beginObject();
            out.name("mime_type").value(typedFile.mimeType());
            out.name("path").value(typedFile.file().getPath());
            out.endObject();
        }

        @Override
        public TypedFile read(JsonReader in) throws IOException {
            String mimeType = null;
            String path = null;
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                if ("mime_type".equals(name)) {
                    mimeType = in.nextString();
                } else if ("path".equals(name)) {
                    path = in.nextString();
                } else {
                    in.skipValue();
                }
            }
            in.endObject();
            return new TypedFile(mimeType, new File(path));
        }
    }
}
