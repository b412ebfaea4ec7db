/*
 * Adds a contest's rule, start and end times, header and top item to a page of its entries; each
 * check of whether the contest has started or ended parses the stored time again.
 */
package cn.melrenia.qjm.model.entity.photomatch;

import cn.melrenia.qjm.model.response.base.ApiResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 赛事: a contest's details and one page of its entries; a search's best match is its top item.
 */
public class MatchInfo extends ApiResponse<MatchItem> {
    private String rule;
    private String startTime;
    private String endTime;
    /**
     * Starts as an empty header so callers have one before any data fills it.
     */
    private Header header = new Header();
    private MatchItem topItem;

    /** The picture and intro above the entries. */
    public static class Header {
        private String thumb;
        private String intro = "";

        public String getThumb() {
            return thumb;
        }

        public String getIntro() {
            return intro;
        }
    }

    public String getRule() {
        return rule;
    }

    public Header getHeader() {
        return header;
    }

    public MatchItem getTopItem() {
        return topItem;
    }

    public boolean isEnded() {
        // A missing end time counts as not ended; one that does not parse throws
        // IllegalArgumentException.
        return endTime != null && new Date().after(parse(endTime));
    }

    public boolean isNotStarted() {
        return startTime != null && new Date().before(parse(startTime));
    }

    private static Date parse(String time) {
        try {
            // A new SimpleDateFormat each call, as instances are not thread-safe; the text is read
            // in the default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time " + time, e);
        }
    }
}
