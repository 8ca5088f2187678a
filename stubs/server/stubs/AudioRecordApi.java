package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalTime;

/**
 * Stand-in for the SDK platform's endpoints that audiorecordlib (voice test, environment check)
 * and the hand-over to a person call, added to SdkApi under /sdk/. Answers come in the platform's
 * envelope {"code":…,"message":…,"data":…}.
 */
final class AudioRecordApi {

    /** The hours in which a person takes over (the stand-in's own service hours). */
    static LocalTime serviceOpens = LocalTime.of(8, 0);
    static LocalTime serviceCloses = LocalTime.of(20, 0);

    AudioRecordApi(SdkApi sdk) {
        sdk.route("dataEx/queue/getWorkTimeAndIsYc", (ex, path, body) -> workTime(ex));
    }

    /** Every product may be handed over, within the service hours. */
    private static boolean workTime(HttpExchange ex) throws IOException {
        LocalTime now = LocalTime.now();
        boolean open = !now.isBefore(serviceOpens) && now.isBefore(serviceCloses);
        String message = open ? "" : "当前为非服务时间段，人工服务时间为" + serviceOpens + "-" + serviceCloses;
        StubServer.send(ex, 200, "{\"code\":200,\"success\":true,\"data\":{\"isYc\":true,\"isWorkTime\":" + open
                + ",\"message\":" + StubServer.quote(message) + "}}");
        return true;
    }
}
