package com.ixnonor.beautyvideos;

import java.util.regex.Pattern;

/**
 * The path prefixes MainActivity.handleDeepLink splits a link on. Each matches its prefix
 * literally, so split(link)[1] is the part of the link after it.
 */
public class DeepLinkPatterns {
    public static final Pattern REFERRAL_PATTERN = Pattern.compile(Pattern.quote("nailartrstream.in/referralurl/"));
    public static final Pattern SHARE_PATTERN = Pattern.compile(Pattern.quote("/share/"));
    public static final Pattern CATEGORY_PATTERN = Pattern.compile(Pattern.quote("/category/"));
    public static final Pattern ARTICLE_PATTERN = Pattern.compile(Pattern.quote("/article/"));
    public static final Pattern OPEN_URL_PATTERN = Pattern.compile(Pattern.quote("/openurl/"));
    public static final Pattern OPEN_URL2_PATTERN = Pattern.compile(Pattern.quote("/openurl2/"));
    public static final Pattern OPEN_URL_EXTERNAL_PATTERN = Pattern.compile(Pattern.quote("/openurlexternally/"));
}
