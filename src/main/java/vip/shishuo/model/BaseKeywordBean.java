/*
 * Wraps a list of keyword entries under data, each entry holding one keyword string.
 */
package vip.shishuo.model;

import java.util.List;

public class BaseKeywordBean {
    private List<Keyword> data;

    public List<Keyword> getData() {
        return data;
    }

    public static class Keyword {
        private String keyword;

        public String getKeyword() {
            return keyword;
        }
    }
}
