/*
 * Plays short spoken announcements by looking up raw audio clips by name and chaining them through
 * a MediaPlayerQueue. Each public speak method clears the queue, has a queue helper add clip names
 * chosen from the time, date, battery level, weather or event, often with random choices, and then
 * calls startPlayback. startPlayback starts the first clip only if the ringer allows sound. As
 * each clip ends, onCompletion releases it and starts the next, and when the queue runs dry or
 * sound is refused the state is reset and the PlaybackListener is told. The playing flag blocks
 * new speech while a sequence runs, and per-event pending flags let the resetIf methods cancel
 * only a matching announcement.
 */
package syvavo.ironman3wp;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.text.format.DateUtils;

import valrarix._syvavo.weather.WeatherInfo;
import valrarix._engine30.RandomUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Every player the queue creates is given this object as its completion listener, so the end of
 * each clip is what moves the sequence forward.
 */
public class JarvisAnnouncer implements MediaPlayer.OnCompletionListener {
    /**
     * Used by the queue to resolve raw resources by name and by startIfAudible to reach the audio
     * service.
     */
    protected final Context context;
    /**
     * Holds the players for the current sequence in speaking order; index 0 is the clip that is
     * playing or about to start.
     */
    protected final MediaPlayerQueue queue;
    /**
     * May stay null; when set, it is told whenever a sequence ends or could not be started.
     */
    protected PlaybackListener listener = null;
    /**
     * True from a successful startPlayback until reset; every speak method checks it and returns
     * false without touching the queue while it is set.
     */
    protected boolean playing = false;
    /**
     * Each pending flag is set by its own speak method, and only after playback has really
     * started, so a refused start leaves it false; reset clears them all and the resetIf methods
     * read them to cancel only one kind of announcement.
     */
    protected boolean screenOnPending = false;
    /**
     * Shared by the battery power, low and full announcements, so resetIfBatteryPending cancels
     * any of the three.
     */
    protected boolean batteryPending = false;
    protected boolean calendarPending = false;
    protected boolean emailPending = false;
    protected boolean smsPending = false;
    protected boolean arcReactorPending = false;
    protected boolean fullArmorPending = false;
    protected boolean clockWidgetPending = false;

    // Used for rate-limiting
    protected long lastSpeakMillis = 0;
    /**
     * Day of month of the last special-day check that found a phrase; when the day number differs,
     * specialCount and lastSpecialMillis restart, which gives the per-day limit.
     */
    protected int lastDayOfMonth = 0;
    /**
     * Time in milliseconds, taken from the Calendar passed in rather than the system clock, of the
     * last special-day phrase queued; 0 means none yet today.
     */
    protected long lastSpecialMillis = 0;
    /**
     * Number of rate-limited special-day phrases queued since the day changed; no more are queued
     * once it reaches 10.
     */
    protected int specialCount = 0;
    protected boolean extraPending = false;

    /**
     * The queue is built with this announcer as owner, which gives it the context for resources
     * and makes this object the completion listener of every clip.
     */
    public JarvisAnnouncer(Context context) {
        this.context = context;
        queue = new MediaPlayerQueue(this);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when a clip actually started; the pending flag is set after that success,
     * so a silent ringer or missing clip leaves it false.
     */
    public boolean speakScreenOn() {
        boolean speaking = false;

        if (!playing) {
            queue.clear();
            queueScreenOn();

            if (startPlayback()) {
                screenOnPending = true;
                speaking = true;
            }
        }

        return speaking;
    }

    /**
     * Expects a fraction where 1.0 is full, e.g. 0.47 for 47 percent; see queueBatteryPower for
     * how the number is split into clips.
     */
    public boolean speakBatteryPower(float level) {
        boolean speaking = false;

        if (!playing) {
            queue.clear();
            queueBatteryPower(level);

            if (startPlayback()) {
                batteryPending = true;
                speaking = true;
            }
        }

        return speaking;
    }

    /**
     * Takes raw Calendar field values; the first Thursday of a month falls on day 1 to 7, so the
     * fourth one always lands on 22 to 28.
     */
    protected boolean isThanksgiving(int dayOfMonth, int dayOfWeek, int month) {
        // Thanksgiving is the 4th Thursday of November
        return month == Calendar.NOVEMBER && dayOfWeek == Calendar.THURSDAY && dayOfMonth >= 22 && dayOfMonth <= 28;
    }

    /**
     * Only Sundays in March or April reach the calculation, which derives a single Easter date for
     * the year in integer steps and compares it with the given day. Worked example for 2024: p=20,
     * q=10, r=94 then 4 after the modulo, s=25, t=6, u=0, v=24, w=30, x=5, so the day is
     * 1+25+5=31, which stays in March and gives March 31.
     */
    protected boolean isEaster(int dayOfMonth, int dayOfWeek, int month, int year) {
        if (dayOfWeek == Calendar.SUNDAY && (month == Calendar.MARCH || month == Calendar.APRIL)) {
            int p = (int)Math.floor(year / 100.0f);
            int q = year % 19;
            int r = (int)Math.floor(202.0f + (p - 15.0f) / 2.0f - 11 * q);

            // Only centuries 21 to 40 are adjusted; century 20 and earlier fall through and leave
            // r as computed.
            switch (p) {
                case 21:
                case 24:
                case 25:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 34:
                case 35:
                case 38:
                    r--;
                    break;

                case 33:
                case 36:
                case 37:
                case 39:
                case 40:
                    r -= 2;
                    break;
            }

            r = r % 30;

            int s = r + 21;

            if (r == 29 || (r == 28 && q > 10)) {
                s--;
            }

            int t = (s - 19) % 7;
            int u = (40 - p) % 4;

            // Together with the next step, u=3 becomes 5 and u=2 becomes 3, while 0 and 1 are
            // unchanged.
            if (u == 3) {
                u++;
            }

            if (u > 1) {
                u++;
            }

            int v = year % 100;
            int w = (int)Math.floor(v / 4.0f + v);
            int x = (20 - t - u - (w % 7)) % 7;

            int easterDayOfMonth = 1 + s + x;
            int easterMonth = 0;

            // A day past 31 rolls into April, e.g. 33 becomes April 2.
            if (easterDayOfMonth > 31) {
                easterDayOfMonth -= 31;
                easterMonth = Calendar.APRIL;
            }
            else {
                easterMonth = Calendar.MARCH;
            }

            return month == easterMonth && dayOfMonth == easterDayOfMonth;

        }
        else {
            return false;
        }
    }

    /**
     * Starts the player when sound is allowed. A silent or vibrate ringer returns false and
     * leaves the player unstarted. With no AudioManager it plays.
     */
    protected boolean startIfAudible(MediaPlayer player) {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            int ringMode = audioManager.getRingerMode();

            if (ringMode == AudioManager.RINGER_MODE_SILENT || ringMode == AudioManager.RINGER_MODE_VIBRATE) {
                return false;
            }
        }

        player.start();
        return true;
    }

    /**
     * A null weather returns false without calling startPlayback, so the listener is not notified
     * in that case; no pending flag is set for weather.
     */
    public boolean speakWeather(WeatherInfo weather, boolean celsius) {
        boolean speaking = false;

        if (!playing && weather != null) {
            queue.clear();
            queueWeather(weather, celsius);
            speaking = startPlayback();
        }

        return speaking;
    }

    /**
     * Returns the result of startPlayback directly and sets no pending flag, so none of the
     * resetIf methods will cancel this speech.
     */
    public boolean speakContextual(Calendar time) {
        boolean speaking = false;

        if (!playing) {
            queue.clear();

            // The time case passes specialDay false, so no holiday clip is added after the time
            // here.
            switch (RandomUtil.randomInt(0, 4)) {

                case 1:
                    queueGreeting(time);
                    break;

                case 2:
                    queueRunningLate(time);
                    break;

                case 3:
                    queueTimeAnnouncement(time, false, false);
                    break;

                default:
                    queueScreenOn();

            }

            // A greeting queues nothing at hours 3–4 and 10–11, and a clip whose resource is
            // missing adds nothing, so an empty queue falls back to the time or a running-late
            // clip.
            if (queue.size() == 0) {
                switch (RandomUtil.randomInt(0, 2)) {

                    case 1:
                        queueTimeAnnouncement(time, false, false);
                        break;

                    default:
                        queueRunningLate(time);
                        break;

                }
            }

            speaking = startPlayback();
        }

        return speaking;
    }

    /**
     * The two-argument form always adds a special-day check after the time, with that output
     * rate-limited.
     */
    public boolean speakTime(Calendar time, boolean twentyFourHour) {
        return speakTime(time, twentyFourHour, true);
    }

    public boolean speakTime(Calendar time, boolean twentyFourHour, boolean specialDay) {
        boolean speaking = false;

        if (!playing) {
            queue.clear();
            queueTimeAnnouncement(time, twentyFourHour, specialDay);
            speaking = startPlayback();
        }

        return speaking;
    }

    /**
     * Truncates level times 100, e.g. 0.47 gives 47. Values above 20 that are not a multiple of
     * ten are spoken as a tens clip plus a units clip: 47 queues jarvis_battery_40 then
     * jarvis_battery_7. Values of 20 or less, and 30, 40 … 100, use one clip each, so 15 queues
     * jarvis_battery_15 and 60 queues jarvis_battery_60.
     */
    protected void queueBatteryPower(float level) {
        int percentage = (int)((100.0f) * level);

        if (percentage > 20 && percentage != 30 && percentage != 40 && percentage != 50 && percentage != 60 && percentage != 70 && percentage != 80 && percentage != 90 && percentage != 100) {
            queue.addRawResource("jarvis_battery_power_at");
            queue.addRawResource(String.format(Locale.ENGLISH, "jarvis_battery_%d", (percentage / 10) * 10));
            queue.addRawResource(String.format(Locale.ENGLISH, "jarvis_battery_%d", percentage % 10));
            queue.addRawResource("jarvis_battery_percent");
        }
        else {
            queue.addRawResource("jarvis_battery_power_at");
            queue.addRawResource(String.format(Locale.ENGLISH, "jarvis_battery_%d", percentage));
            queue.addRawResource("jarvis_battery_percent");
        }
    }

    /**
     * Maps a few lowercased condition words onto three condition clips; unavailable or unknown
     * conditions leave conditionId empty. tempId is always set from the Fahrenheit reading (hot
     * above 60, else cold), so which branch runs below depends on whether a condition was
     * recognised.
     */
    protected void queueWeather(WeatherInfo weather, boolean celsius) {
        String conditionId = "";
        String tempId = "";

        // A null condition becomes an empty string, which matches none of the words and leaves
        // conditionId empty.
        if (!weather.conditionUnavailable) {
            String condition = "";

            if (weather.condition != null) {
                condition = weather.condition.toLowerCase(Locale.ENGLISH);
            }

            if (condition.contentEquals("sunny")) {
                conditionId = "jarvis_weather_clear";
            }
            else if (condition.contentEquals("rain")) {
                conditionId = "jarvis_weather_rain";
            }
            else if (condition.contentEquals("snow")) {
                conditionId = "jarvis_weather_snow";
            }
            else if (condition.contentEquals("icy")) {
                conditionId = "jarvis_weather_snow";
            }
            else if (condition.contentEquals("storm")) {
                conditionId = "jarvis_weather_rain";
            }
            else if (condition.contentEquals("thunderstorm")) {
                conditionId = "jarvis_weather_rain";
            }
        }

        if (weather.temperatureFahrenheit > 60) {
            tempId = "jarvis_weather_hot";
        }
        else {
            tempId = "jarvis_weather_cold";
        }

        // No recognised condition: one coin flip picks either the hot/cold clip or the temperature
        // number in the chosen unit. A value of 0 or below plays the cold clip instead, e.g. -3 °C
        // gives jarvis_weather_cold.
        if (TextUtils.isEmpty(conditionId) && !TextUtils.isEmpty(tempId)) {
            if (RandomUtil.randomBoolean()) {
                queue.addRawResource(tempId);
            }
            else {
                // With celsius set, hot or cold is still decided from Fahrenheit above, while only
                // the spoken number uses the Celsius reading.
                if (celsius) {
                    if (weather.temperatureCelsius > 0) {
                        queue.addRawResource(String.format(Locale.ENGLISH, "jarvis_degrees_%d", weather.temperatureCelsius));
                        queue.addRawResource("jarvis_degrees_c");
                    }
                    else {
                        queue.addRawResource("jarvis_weather_cold");
                    }
                }
                else {
                    if (weather.temperatureFahrenheit > 0) {
                        queue.addRawResource(String.format(Locale.ENGLISH, "jarvis_degrees_%d", weather.temperatureFahrenheit));
                        queue.addRawResource("jarvis_degrees_f");
                    }
                    else {
                        queue.addRawResource("jarvis_weather_cold");
                    }
                }
            }
        }
        else if (!TextUtils.isEmpty(conditionId) && TextUtils.isEmpty(tempId)) {
            queue.addRawResource(conditionId);
        }
        else if (!TextUtils.isEmpty(conditionId) && !TextUtils.isEmpty(tempId)) {
            if (RandomUtil.randomBoolean()) {
                queue.addRawResource(conditionId);
            }
            else {
                if (RandomUtil.randomBoolean()) {
                    queue.addRawResource(tempId);
                }
                else {
                    if (celsius) {
                        if (weather.temperatureCelsius > 0) {
                            queue.addRawResource(String.format(Locale.ENGLISH, "jarvis_degrees_%d", weather.temperatureCelsius));
                            queue.addRawResource("jarvis_degrees_c");
                        }
                        else {
                            queue.addRawResource("jarvis_weather_cold");
                        }
                    }
                    else {
                        if (weather.temperatureFahrenheit > 0) {
                            queue.addRawResource(String.format(Locale.ENGLISH, "jarvis_degrees_%d", weather.temperatureFahrenheit));
                            queue.addRawResource("jarvis_degrees_f");
                        }
                        else {
                            queue.addRawResource("jarvis_weather_cold");
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses HOUR_OF_DAY: 5–9 gives a random morning line, 12–17 afternoon, 18–23 and 0–2 evening.
     * Hours 3, 4, 10 and 11 queue nothing, which callers detect through an empty queue.
     */
    protected void queueGreeting(Calendar timestamp) {
        int hour = timestamp.get(Calendar.HOUR_OF_DAY);

        if (hour >= 5 && hour < 10) {
            // Values 1 to 5 pick a specific morning clip, and any other value falls to the default
            // morning clip.
            switch (RandomUtil.randomInt(0, 6)) {

                case 1:
                    queue.addRawResource("jarvis_greet_the_day");
                    break;

                case 2:
                    queue.addRawResource("jarvis_early_to_rise");
                    break;

                case 3:
                    queue.addRawResource("jarvis_rise_and_shine");
                    break;

                case 4:
                    queue.addRawResource("jarvis_time_to_get_up_sleepy");
                    break;

                case 5:
                    queue.addRawResource("jarvis_time_to_get_up");
                    break;

                default:
                    queue.addRawResource("jarvis_morning");
                    break;

            }
        }
        else if (hour >= 12 && hour < 18) {
            queue.addRawResource("jarvis_afternoon");
        }
        else if (hour >= 18 || hour < 3) {
            queue.addRawResource("jarvis_evening");
        }
    }

    /**
     * Builds the clip list for a spoken time, in 24-hour form or in 12-hour form with am/pm, then
     * optionally adds a rate-limited special-day phrase.
     */
    protected void queueTimeAnnouncement(Calendar timestamp, boolean twentyFourHour, boolean specialDay) {
        if (twentyFourHour) {
            int hours = timestamp.get(Calendar.HOUR_OF_DAY);
            int minutes = timestamp.get(Calendar.MINUTE);

            // Midnight is spoken as 24, so 00:00 queues jarvis_time_2400 and 00:15 queues hour 24
            // then minute 15.
            if (hours == 0) {
                hours = 24;
            }

            queue.addRawResource("jarvis_time_now");

            // The hour is zero-padded, so 9:00 becomes jarvis_time_0900 and 21:00 becomes
            // jarvis_time_2100.
            if (minutes == 0) {
                queue.addRawResource(String.format(Locale.ENGLISH, "jarvis_time_%02d00", hours));
            }
            else {
                queue.addRawResource(String.format(Locale.ENGLISH, "jarvis_time_hour_%d", hours));
                queue.addRawResource(String.format(Locale.ENGLISH, "jarvis_time_min_%d", minutes));
            }
        }
        else {
            // HOUR runs 0 to 11, and 0 is shown as 12 below, so both noon and midnight say 12.
            int hours = timestamp.get(Calendar.HOUR);
            int minutes = timestamp.get(Calendar.MINUTE);
            boolean morning = timestamp.get(Calendar.AM_PM) == Calendar.AM;

            // A coin flip decides whether minutes 15, 30, 45, 50 and 55 get idiomatic phrasing;
            // every other minute, or a false flip, uses the plain hour-and-minute form.
            boolean useNearestHour = RandomUtil.randomBoolean();
            int displayHour = hours == 0 ? 12 : hours;

            if (useNearestHour && (minutes == 15 || minutes == 30 || minutes == 45 || minutes == 50 || minutes == 55)) {

                switch (minutes) {
                    case 15:
                        if (RandomUtil.randomBoolean()) {
                            queue.addRawResource("jarvis_time_quarter_after");
                        }
                        else {
                            queue.addRawResource("jarvis_time_quarter_past");
                        }

                        queue.addRawResource(String.format(Locale.ENGLISH, "jarvis_time_hour_%d", displayHour));

                        if (morning) {
                            queue.addRawResource("jarvis_time_am");
                        }
                        else {
                            queue.addRawResource("jarvis_time_pm");
                        }

                        break;

                    case 30:
                        queue.addRawResource("jarvis_time_now");
                        queue.addRawResource("jarvis_time_half_past");
                        queue.addRawResource(String.format(Locale.ENGLISH, "jarvis_time_hour_%d", displayHour));

                        if (morning) {
                            queue.addRawResource("jarvis_time_am");
                        }
                        else {
                            queue.addRawResource("jarvis_time_pm");
                        }

                        break;

                    // Phrases before the hour name the next hour, wrapping 12 to 1, so 12:45 says
                    // quarter to 1. The am/pm clip still follows the current time, so 11:45 am
                    // says quarter to 12 am.
                    case 45:
                        displayHour += 1;

                        if (displayHour > 12) {
                            displayHour = 1;
                        }
                        queue.addRawResource("jarvis_time_quarter_to");
                        queue.addRawResource(String.format(Locale.ENGLISH, "jarvis_time_hour_%d", displayHour));

                        if (morning) {
                            queue.addRawResource("jarvis_time_am");
                        }
                        else {
                            queue.addRawResource("jarvis_time_pm");
                        }

                        break;

                    case 50:
                        displayHour += 1;

                        if (displayHour > 12) {
                            displayHour = 1;
                        }
                        queue.addRawResource("jarvis_time_now");
                        queue.addRawResource("jarvis_time_ten_of");
                        queue.addRawResource(String.format(Locale.ENGLISH, "jarvis_time_hour_%d", displayHour));

                        if (morning) {
                            queue.addRawResource("jarvis_time_am");
                        }
                        else {
                            queue.addRawResource("jarvis_time_pm");
                        }

                        break;

                    case 55:
                        displayHour += 1;

                        if (displayHour > 12) {
                            displayHour = 1;
                        }
                        queue.addRawResource("jarvis_time_now");
                        queue.addRawResource("jarvis_time_five_of");
                        queue.addRawResource(String.format(Locale.ENGLISH, "jarvis_time_hour_%d", displayHour));

                        if (morning) {
                            queue.addRawResource("jarvis_time_am");
                        }
                        else {
                            queue.addRawResource("jarvis_time_pm");
                        }

                        break;

                }
            }
            else {
                queue.addRawResource("jarvis_time_now");
                queue.addRawResource(String.format(Locale.ENGLISH, "jarvis_time_hour_%d", displayHour));

                // On the hour only the hour and am/pm follow, e.g. 3:00 pm gives time_now, hour_3,
                // pm.
                if (minutes != 0) {
                    queue.addRawResource(String.format(Locale.ENGLISH, "jarvis_time_min_%d", minutes));
                }

                if (morning) {
                    queue.addRawResource("jarvis_time_am");
                }
                else {
                    queue.addRawResource("jarvis_time_pm");
                }
            }
        }

        // The special-day phrase goes after the time, and with rate limiting it can add nothing at
        // all.
        if (specialDay) {
            queueSpecialDay(timestamp, true);
        }
    }

    /**
     * Shares batteryPending with the other battery announcements.
     */
    public boolean speakBatteryLow() {
        boolean speaking = false;

        if (!playing) {
            queue.clear();
            queueBatteryLow();

            if (startPlayback()) {
                batteryPending = true;
                speaking = true;
            }
        }

        return speaking;
    }

    /**
     * The second Sunday of May always falls on day 8 to 14.
     */
    protected boolean isMothersDay(int dayOfMonth, int dayOfWeek, int month) {
        return month == Calendar.MAY && dayOfWeek == Calendar.SUNDAY && dayOfMonth >= 8 && dayOfMonth <= 14;
    }

    /**
     * Within 30 seconds of the last queued time announcement, the time is only one of four random
     * outcomes; the others are a greeting, a running-late clip or an unthrottled special-day
     * phrase. lastSpeakMillis moves only when a time announcement is queued, so calls 10 s apart
     * after an announcement keep getting alternatives until 30 s have passed.
     */
    public boolean speakTimeRateLimited(Calendar time, boolean twentyFourHour) {
        boolean speaking = false;

        if (!playing) {
            queue.clear();

            long millis = System.currentTimeMillis();
            long delta = millis - lastSpeakMillis;

            // The delta uses the system clock, not the time argument, so the throttle follows real
            // elapsed time.
            if (delta < 30000) {
                switch (RandomUtil.randomInt(0, 4)) {

                    case 1:
                        queueGreeting(time);
                        break;

                    case 2:
                        queueRunningLate(time);
                        break;

                    case 3:
                        queueTimeAnnouncement(time, twentyFourHour, true);
                        lastSpeakMillis = millis;
                        break;

                    default:
                        // Calls without rate limiting, so on a matching date a phrase is always
                        // queued; on other dates nothing is added and the fallback below runs.
                        queueSpecialDay(time, false);
                        break;

                }

                // Reached when the greeting hour has no clip or the date has no special day, so
                // the call still says something.
                if (queue.size() == 0) {
                    switch (RandomUtil.randomInt(0, 2)) {

                        case 1:
                            queueTimeAnnouncement(time, twentyFourHour, true);
                            lastSpeakMillis = millis;
                            break;

                        default:
                            queueRunningLate(time);
                            break;

                    }
                }
            }
            else {
                queueTimeAnnouncement(time, twentyFourHour, true);
                lastSpeakMillis = millis;
            }

            speaking = startPlayback();
        }

        return speaking;
    }

    /**
     * From 5 to 9 a coin flip picks between wake-up and running-late; every other hour gets
     * running-late.
     */
    protected void queueRunningLate(Calendar timestamp) {
        int hour = timestamp.get(Calendar.HOUR_OF_DAY);

        if (hour >= 5 && hour < 10) {
            if (RandomUtil.randomBoolean()) {
                queue.addRawResource("jarvis_wake_up");
            }
            else {
                queue.addRawResource("jarvis_running_late");
            }
        }
        else {
            queue.addRawResource("jarvis_running_late");
        }
    }

    /**
     * Collects every phrase that applies to the date, each a list of clip names played in order
     * (the birthday entries hold two), then queues one picked at random. With rateLimitOutput,
     * output is capped per day, spaced out and gated by a coin flip; without it, a phrase is
     * queued whenever the date matches.
     */
    protected void queueSpecialDay(Calendar timestamp, boolean rateLimitOutput) {
        ArrayList<ArrayList<String>> options = new ArrayList<ArrayList<String>>();
        int year = timestamp.get(Calendar.YEAR);
        int month = timestamp.get(Calendar.MONTH);
        int day = timestamp.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = timestamp.get(Calendar.DAY_OF_WEEK);
        long millis = timestamp.getTimeInMillis();

        if (month == Calendar.AUGUST && day == 28) {
            ArrayList<String> phrase = null;

            phrase = new ArrayList<String>();
            phrase.add("jarvis_birthday");
            phrase.add("jarvis_birthday_jack_kirby");
            options.add(phrase);
        }

        if (month == Calendar.DECEMBER && day == 28) {
            ArrayList<String> phrase = null;

            phrase = new ArrayList<String>();
            phrase.add("jarvis_birthday");
            phrase.add("jarvis_birthday_stan_lee");
            options.add(phrase);
        }

        if (month == Calendar.FEBRUARY && day == 14) {
            ArrayList<String> phrase = null;

            phrase = new ArrayList<String>();
            phrase.add("jarvis_valentines_day");
            options.add(phrase);
        }

        if (month == Calendar.OCTOBER && day == 31) {
            ArrayList<String> phrase = null;

            phrase = new ArrayList<String>();
            phrase.add("jarvis_halloween");
            options.add(phrase);
        }

        if (month == Calendar.DECEMBER && day == 25) {
            ArrayList<String> phrase = null;

            phrase = new ArrayList<String>();
            phrase.add("jarvis_christmas");
            options.add(phrase);
        }

        if (month == Calendar.DECEMBER && day == 31) {
            ArrayList<String> phrase = null;

            phrase = new ArrayList<String>();
            phrase.add("jarvis_new_years_eve");
            options.add(phrase);
        }

        if (month == Calendar.JANUARY && day == 1) {
            ArrayList<String> phrase = null;

            phrase = new ArrayList<String>();

            if (RandomUtil.randomBoolean()) {
                phrase.add("jarvis_new_years_day");
            }
            else {
                phrase.add("jarvis_new_year");
            }

            options.add(phrase);
        }

        if (isThanksgiving(day, dayOfWeek, month)) {
            ArrayList<String> phrase = null;

            phrase = new ArrayList<String>();
            phrase.add("jarvis_thanksgiving");
            options.add(phrase);
        }

        if (isMothersDay(day, dayOfWeek, month)) {
            ArrayList<String> phrase = null;

            phrase = new ArrayList<String>();
            phrase.add("jarvis_mothers_day");
            options.add(phrase);
        }

        if (isFathersDay(day, dayOfWeek, month)) {
            ArrayList<String> phrase = null;

            phrase = new ArrayList<String>();
            phrase.add("jarvis_fathers_day");
            options.add(phrase);
        }

        if (isEaster(day, dayOfWeek, month, year)) {
            ArrayList<String> phrase = null;

            phrase = new ArrayList<String>();
            phrase.add("jarvis_easter");
            options.add(phrase);
        }

        if (isHanukkah(timestamp)) {
            ArrayList<String> phrase = null;

            phrase = new ArrayList<String>();
            phrase.add("jarvis_hanukkah");
            options.add(phrase);
        }

        if (isRamadan(timestamp)) {
            ArrayList<String> phrase = null;

            phrase = new ArrayList<String>();
            phrase.add("jarvis_ramadan");
            options.add(phrase);
        }

        // Only the day number is compared with the last one seen, and when it changes the count
        // and timestamp restart.
        if (options.size() > 0) {
            if (day != lastDayOfMonth) {
                lastDayOfMonth = day;
                specialCount = 0;
                lastSpecialMillis = 0;
            }

            if (rateLimitOutput) {
                // At most 10 rate-limited phrases per day, each needing a longer gap: after n
                // phrases more than n minutes must have passed since the last, so the first needs
                // any positive gap (lastSpecialMillis 0) and the fourth needs over 3 minutes.
                if (specialCount < 10) {
                    long delta = millis - lastSpecialMillis;

                    if (delta > specialCount * DateUtils.MINUTE_IN_MILLIS) {
                        // Even when the gap allows it, a coin flip can skip the phrase; the
                        // counters move only when one is queued.
                        if (RandomUtil.randomBoolean()) {
                            specialCount += 1;
                            lastSpecialMillis = millis;

                            for (String clipName : options.get(RandomUtil.randomInt(0, options.size()))) {
                                queue.addRawResource(clipName);
                            }
                        }
                    }
                }
            }
            else {
                // Records the time, which pushes back the next rate-limited phrase, but leaves
                // specialCount unchanged.
                lastSpecialMillis = millis;

                for (String clipName : options.get(RandomUtil.randomInt(0, options.size()))) {
                    queue.addRawResource(clipName);
                }
            }
        }
    }

    public boolean speakBatteryFull() {
        boolean speaking = false;

        if (!playing) {
            queue.clear();
            queueBatteryFull();

            if (startPlayback()) {
                batteryPending = true;
                speaking = true;
            }
        }

        return speaking;
    }

    /**
     * The third Sunday of June always falls on day 15 to 21.
     */
    protected boolean isFathersDay(int dayOfMonth, int dayOfWeek, int month) {
        return month == Calendar.JUNE && dayOfWeek == Calendar.SUNDAY && dayOfMonth >= 15 && dayOfMonth <= 21;
    }

    public boolean speakEmail() {
        boolean speaking = false;

        if (!playing) {
            queue.clear();
            queueEmail();

            if (startPlayback()) {
                emailPending = true;
                speaking = true;
            }
        }

        return speaking;
    }

    /**
     * Copies the instant into an ICU Hebrew calendar and moves it to 25 Kislev of that same Hebrew
     * year, with hour, minute and second set to zero. The one-day window below matches only the
     * first day, not the later days of the festival.
     */
    protected boolean isHanukkah(Calendar calendar) {
        // Hanukkah begins on the 25th of Kislev in the Hebrew calendar
        com.ibm.icu.util.Calendar hebrewCalendar = com.ibm.icu.util.Calendar.getInstance(new com.ibm.icu.util.ULocale("@calendar=hebrew"));
        boolean result = false;

        hebrewCalendar.setTimeInMillis(calendar.getTimeInMillis());
        hebrewCalendar.set(com.ibm.icu.util.Calendar.MONTH, com.ibm.icu.util.HebrewCalendar.KISLEV);
        hebrewCalendar.set(com.ibm.icu.util.Calendar.DATE, 25);
        hebrewCalendar.set(com.ibm.icu.util.Calendar.HOUR, 0);
        hebrewCalendar.set(com.ibm.icu.util.Calendar.MINUTE, 0);
        hebrewCalendar.set(com.ibm.icu.util.Calendar.SECOND, 0);

        long millis = calendar.getTimeInMillis() - hebrewCalendar.getTimeInMillis();

        // True only when the given instant lies from 0 to one day after the instant computed
        // above, with both ends included.
        if (millis >= 0 && millis <= DateUtils.DAY_IN_MILLIS) {
            result = true;
        }

        return result;
    }

    public boolean speakSms() {
        boolean speaking = false;

        if (!playing) {
            queue.clear();
            queueSms();

            if (startPlayback()) {
                smsPending = true;
                speaking = true;
            }
        }

        return speaking;
    }

    /**
     * Same approach as isHanukkah, using the ICU Islamic calendar moved to 1 Ramadan of the
     * current Islamic year, so only the first day of the month matches.
     */
    protected boolean isRamadan(Calendar calendar) {
        // Ramadan begins on the 1st of Ramadan in the Islamic calendar
        com.ibm.icu.util.Calendar islamicCalendar = com.ibm.icu.util.Calendar.getInstance(new com.ibm.icu.util.ULocale("@calendar=islamic"));
        boolean result = false;

        islamicCalendar.setTimeInMillis(calendar.getTimeInMillis());
        islamicCalendar.set(com.ibm.icu.util.Calendar.MONTH, com.ibm.icu.util.IslamicCalendar.RAMADAN);
        islamicCalendar.set(com.ibm.icu.util.Calendar.DATE, 1);
        islamicCalendar.set(com.ibm.icu.util.Calendar.HOUR, 0);
        islamicCalendar.set(com.ibm.icu.util.Calendar.MINUTE, 0);
        islamicCalendar.set(com.ibm.icu.util.Calendar.SECOND, 0);

        long millis = calendar.getTimeInMillis() - islamicCalendar.getTimeInMillis();

        // True only when the given instant lies from 0 to one day after the instant computed
        // above, with both ends included.
        if (millis >= 0 && millis <= DateUtils.DAY_IN_MILLIS) {
            result = true;
        }

        return result;
    }

    public boolean speakArcReactorMode() {
        boolean speaking = false;

        if (!playing) {
            queue.clear();
            queueArcReactorMode();

            if (startPlayback()) {
                arcReactorPending = true;
                speaking = true;
            }
        }

        return speaking;
    }

    public boolean speakFullArmorMode() {
        boolean speaking = false;

        if (!playing) {
            queue.clear();
            queueFullArmorMode();

            if (startPlayback()) {
                fullArmorPending = true;
                speaking = true;
            }
        }

        return speaking;
    }

    public boolean speakClockWidget() {
        boolean speaking = false;

        if (!playing) {
            queue.clear();
            queueClockWidget();

            if (startPlayback()) {
                clockWidgetPending = true;
                speaking = true;
            }
        }

        return speaking;
    }

    /**
     * Stays true until the sequence finishes or reset is called, including after a start was
     * refused partway through the sequence.
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Clearing the queue stops and releases every player it holds; all pending flags drop as well.
     * The rate-limit fields are kept, so throttling carries across resets.
     */
    public void reset() {
        queue.clear();
        playing = false;
        screenOnPending = false;
        batteryPending = false;
        calendarPending = false;
        emailPending = false;
        smsPending = false;
        arcReactorPending = false;
        fullArmorPending = false;
        clockWidgetPending = false;
        extraPending = false;
    }

    /**
     * Cancels the current speech only if speakScreenOn started it; otherwise nothing happens.
     */
    public void resetIfScreenOn() {
        if (screenOnPending) {
            reset();
        }
    }

    /**
     * Cancels any of the three battery announcements, since they share one flag.
     */
    public void resetIfBatteryPending() {
        if (batteryPending) {
            reset();
        }
    }

    public void resetIfCalendarPending() {
        if (calendarPending) {
            reset();
        }
    }

    public void resetIfEmailPending() {
        if (emailPending) {
            reset();
        }
    }

    public void resetIfSmsPending() {
        if (smsPending) {
            reset();
        }
    }

    /**
     * Moves the sequence on. When the finished player is the head, it is removed, which stops and
     * releases it, and the next is started if sound is still allowed. A finished player that is
     * not the head is ignored. An empty queue, an exhausted queue or a refused start all end in
     * reset and onSpeechFinished.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        if (player != null) {
            if (queue.size() > 0) {
                if (player == queue.get(0)) {
                    queue.removePlayer(0);

                    if (queue.size() > 0) {
                        // The ringer is checked again for each clip, so switching to silent or
                        // vibrate mid-sequence ends it after the current clip.
                        if (!startIfAudible(queue.get(0))) {
                            reset();

                            if (listener != null) {
                                listener.onSpeechFinished(this);
                            }
                        }
                    }
                    else {
                        reset();

                        if (listener != null) {
                            listener.onSpeechFinished(this);
                        }
                    }
                }
            }
            else {
                reset();

                if (listener != null) {
                    listener.onSpeechFinished(this);
                }
            }
        }
    }

    public void resetIfArcReactorPending() {
        if (arcReactorPending) {
            reset();
        }
    }

    public void resetIfFullArmorPending() {
        if (fullArmorPending) {
            reset();
        }
    }

    protected void queueScreenOn() {
        queue.addRawResource("jarvis_screen_on");
    }

    /**
     * Values 1 and 2 pick the second and third variants, and any other value plays the first.
     */
    protected void queueBatteryLow() {
        switch (RandomUtil.randomInt(0, 3)) {

            case 1:
                queue.addRawResource("jarvis_battery_low_2");
                break;

            case 2:
                queue.addRawResource("jarvis_battery_low_3");
                break;

            default:
                queue.addRawResource("jarvis_battery_low_1");
                break;

        }
    }

    /**
     * Same choice pattern as queueBatteryLow, over the three full-battery clips.
     */
    protected void queueBatteryFull() {
        switch (RandomUtil.randomInt(0, 3)) {

            case 1:
                queue.addRawResource("jarvis_battery_full_2");
                break;

            case 2:
                queue.addRawResource("jarvis_battery_full_3");
                break;

            default:
                queue.addRawResource("jarvis_battery_full_1");
                break;

        }
    }

    protected void queueEmail() {
        queue.addRawResource("jarvis_email");
    }

    protected void queueSms() {
        queue.addRawResource("jarvis_sms");
    }

    protected void queueArcReactorMode() {
        queue.addRawResource("jarvis_arc_reactor_mode");
    }

    protected void queueFullArmorMode() {
        queue.addRawResource("jarvis_full_armor_mode");
    }

    protected void queueClockWidget() {
        queue.addRawResource("jarvis_clock_widget_active");
    }

    /**
     * Returns false when nothing was queued or the ringer is silent or vibrate, and notifies the
     * listener in both cases so a waiting caller hears back either way. A refused start clears the
     * queue so its players are released.
     */
    protected boolean startPlayback() {
        if (queue.size() > 0) {
            if (startIfAudible(queue.get(0))) {
                playing = true;
                return true;
            }
            else {
                queue.clear();
            }
        }

        if (listener != null) {
            listener.onSpeechFinished(this);
        }

        return false;
    }
}
