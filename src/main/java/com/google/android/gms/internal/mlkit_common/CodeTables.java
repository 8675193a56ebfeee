package com.google.android.gms.internal.mlkit_common;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import app.values.StringUtils;

import com.belrivia.web.AccessDeniedException;
import com.belrivia.web.CommunicationException;
import com.belrivia.web.ContentTypeException;
import com.belrivia.web.NotFoundException;
import com.belrivia.web.RecordNotFoundException;
import com.belrivia.web.ResponseException;
import com.belrivia.web.UnauthorizedException;
import com.belrivia.web.WebException;
import com.belrivia.web.client.WebServiceError;
import com.belrivia.web.data.JsonResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.joda.time.Instant;

/**
 * The app's own code tables and small helpers (connectivity, organization categories, phone
 * classes, employment status, gender, patient class, resource types, DESFire containers, JSON
 * responses read through OkHttp).
 */
public final class CodeTables {

    /**
     * Organization categories and their server type codes ("TypeCode"), index by index. 90 is the
     * guest category. One letter each, as a v2 tag's one-character field holds them: EMS, Fire,
     * Police, emergency Management, public Works, Hazmat, Search and rescue, Other, Guest.
     */
    private static final int[] CATEGORIES = {10, 20, 30, 40, 50, 60, 70, 80, 90};
    private static final String[] TYPE_CODES = {"E", "F", "P", "M", "W", "H", "S", "O", "G"};

    /**
     * Employment statuses by name (letters only, upper case) and their codes; the names follow
     * the employment_status_* strings.
     */
    private static final String[] EMPLOYMENT_STATUSES = {
            "INACTIVE", "LAIDOFF", "LEAVE", "MEDICALLEAVE", "RETIRED", "TERMINATED",
            "ACTIVE", "FULLTIME", "LIFEMEMBER", "OTHER", "PARTTIME", "TEMPORARY", "VOLUNTARY"};
    private static final int[] EMPLOYMENT_CODES = {-6, -5, -4, -3, -2, -1, 1, 2, 3, 4, 5, 6, 7};

    private CodeTables() {
    }

    /**
     * @return true when the active network is connected.
     */
    public static boolean isConnected(ConnectivityManager manager) {
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Checks an organization category. Returns it when known, else 0.
     */
    public static int checkCategory(int category) {
        for (int known : CATEGORIES) {
            if (known == category) return category;
        }
        return 0;
    }

    /**
     * Organization category to its server type code; unknown categories (and 0) give "".
     */
    public static String typeCodeOf(int category) {
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (CATEGORIES[i] == category) return TYPE_CODES[i];
        }
        return "";
    }

    /**
     * Server type code to the organization category; unknown codes give 0.
     */
    public static int categoryOf(String typeCode) {
        String code = StringUtils.trimUpper(typeCode);
        for (int i = 0; i < TYPE_CODES.length; i++) {
            if (TYPE_CODES[i].equals(code)) return CATEGORIES[i];
        }
        return 0;
    }

    /**
     * Phone class (0 other, 1 home, 2 work, 3 mobile) as stored in the class column.
     */
    public static String phoneClassText(int phoneClass) {
        return Integer.toString(phoneClass);
    }

    /**
     * Employment status text to its code (-6..-1, 1..7); blank or unknown text gives 0.
     */
    public static int employmentStatusCode(String status) {
        String name = letters(status);
        for (int i = 0; i < EMPLOYMENT_STATUSES.length; i++) {
            if (EMPLOYMENT_STATUSES[i].equals(name)) return EMPLOYMENT_CODES[i];
        }
        return 0;
    }

    /**
     * Gender text to its code, 0 not known, 1 male, 2 female (ISO/IEC 5218). Decimal text is read
     * as the code; other text by its first letter. Blank text gives 0.
     */
    public static int genderCode(String gender) {
        String text = StringUtils.trimUpper(gender);
        if (text.isEmpty()) return 0;
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            switch (text.charAt(0)) {
                case 'M':
                    return 1;
                case 'F':
                    return 2;
                default:
                    return 0;
            }
        }
    }

    /**
     * Checks a gender code.
     *
     * @throws IllegalArgumentException unless the code is 0, 1 or 2
     */
    public static int checkGender(int gender) {
        if (gender < 0 || gender > 2) throw new IllegalArgumentException("Invalid gender code.");
        return gender;
    }

    /**
     * Patient class text to its code: blank 0, A 1, C 2, I 3, P 4, G 5.
     *
     * @throws IllegalArgumentException for any other text
     */
    public static int patientClassCode(String patientClass) {
        String text = StringUtils.trimUpper(patientClass);
        switch (text) {
            case "":
                return 0;
            case "A":
                return 1;
            case "C":
                return 2;
            case "I":
                return 3;
            case "P":
                return 4;
            case "G":
                return 5;
            default:
                throw new IllegalArgumentException("Invalid patient class.");
        }
    }

    /**
     * Resource type, app code to tag code. The app codes are the NIMS type codes (1 Other, 2..9
     * Type I..VIII); the tag holds the type number (1..8) and 9 for Other. Unknown codes give 0.
     */
    public static int tagResourceType(int resourceType) {
        if (resourceType == 1) return 9;
        return (resourceType >= 2 && resourceType <= 9) ? resourceType - 1 : 0;
    }

    /**
     * Resource type, tag code to app code; the inverse of {@link #tagResourceType(int)}. Unknown codes give 0.
     */
    public static int appResourceType(int resourceType) {
        if (resourceType == 9) return 1;
        return (resourceType >= 1 && resourceType <= 8) ? resourceType + 1 : 0;
    }

    /**
     * Shows the label followed by the date and time, or hides the view when there is no time.
     */
    public static void showTime(TextView view, String label, Instant time) {
        if (time == null) {
            view.setText("");
            view.setVisibility(View.GONE);
        } else {
            String date = DateUtils.formatDateTime(view.getContext(), time.getMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            view.setText(label + " " + date);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return true when the DESFire container set holds the container of the tag kind (1 and 2
     * individual, 4 team).
     */
    public static boolean hasContainer(int containers, int tagKind) {
        return (containers & tagKind) != 0;
    }

    /**
     * DESFire container location (1, 2, 4) to its file number (0, 1, 2).
     */
    public static byte containerFile(int container) {
        switch (container) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 4:
                return 2;
            default:
                throw new IllegalArgumentException("Invalid container.");
        }
    }

    /**
     * Reads a JSON service response received through OkHttp, as JsonRequest.parseResponse does for
     * HttpURLConnection: HTTP errors and unsupported content types throw, the body is parsed into
     * the wrapper, and the wrapped content is returned.
     */
    public static Object readResponse(Response response, Gson gson, Class<? extends JsonResponse<?>> wrapperClass)
            throws IOException, WebException {
        URL url = response.request().url().url();
        int code = response.code();
        // Only 2xx passes; 401, 403 and 404 have their own exceptions.
        if (code < 200 || 300 <= code && code < 400) {
            throw new CommunicationException(url, "Unsupported response code: " + code + ".");
        }
        if (code == 401) throw new UnauthorizedException(url);
        if (code == 403) throw new AccessDeniedException(url);
        if (code == 404) throw new NotFoundException(url);
        if (code >= 400) throw new CommunicationException(url, "HTTP error " + code + ".");

        String contentTypeText = response.header("Content-Type");
        MediaType contentType = contentTypeText == null ? null : MediaType.parse(contentTypeText);
        if (contentType == null) {
            throw new ContentTypeException(url, "Content-Type is missing or invalid.", contentTypeText == null ? "" : contentTypeText);
        }
        if (!"application".equals(contentType.type()) || !"json".equals(contentType.subtype())) {
            throw new ContentTypeException(url, "Unsupported content type.", contentTypeText);
        }

        ResponseBody body = response.body();
        JsonResponse<?> content;
        try {
            content = body == null ? null : gson.fromJson(body.charStream(), wrapperClass);
        } catch (JsonParseException e) {
            throw new ResponseException(url, "Unable to parse web service response.", e);
        }
        if (content == null) throw new ResponseException(url, "Response is empty.");

        if (content.isContentValid()) {
            return content.getContent();
        }
        // Record-not-found and access-denied errors win over other errors, in list order.
        for (WebServiceError error : content.getErrors()) {
            if (error.isRecordNotFoundError()) {
                throw new RecordNotFoundException(url, error);
            } else if (error.isContentDeniedError() || error.isOperationDeniedError()) {
                throw new AccessDeniedException(url, error);
            }
        }
        if (content.getErrors().size() > 0) {
            throw new ResponseException(url, content.getErrors().get(0));
        }
        throw new ResponseException(url, "Request failed, but the response was invalid.");
    }

    private static String letters(String text) {
        String upper = StringUtils.trimUpper(text);
        StringBuilder builder = new StringBuilder(upper.length());
        for (int n = 0; n < upper.length(); n++) {
            char c = upper.charAt(n);
            if (Character.isLetter(c)) builder.append(c);
        }
        return builder.toString();
    }
}
