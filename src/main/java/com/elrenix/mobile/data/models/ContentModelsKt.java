/*
 * Converts channels, VOD categories and VOD items into the common ContentItem shape, each with a
 * ContentType and a string-keyed extras map holding values such as the stream command. The VOD
 * item conversion also chooses an image URL and stores the whole item as JSON under vodItemJson.
 */
package com.elrenix.mobile.data.models;


import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import app.session.ImageUrls;

import kotlin.Pair;

import kotlin.collections.MapsKt;

public final class ContentModelsKt {
    public static final ContentItem toContentItem(Channel channel) {
        Intrinsics.checkNotNullParameter(channel, "<this>");
        // The subtitle is "Channel " plus the number, so channel 7 reads "Channel 7". The number
        // and useHttpTmpLink go into the extras as strings through String.valueOf.
        return new ContentItem(channel.getId(), channel.getName(), "Channel " + channel.getNumber(), channel.getLogo(), ContentType.TV_CHANNEL, MapsKt.mapOf(new Pair[]{new Pair<>("cmd", channel.getStreamCmd()), new Pair<>("number", String.valueOf(channel.getNumber())), new Pair<>("useHttpTmpLink", String.valueOf(channel.getUseHttpTmpLink()))}));
    }

    public static final ContentItem toContentItem(VodCategory vodCategory) {
        Intrinsics.checkNotNullParameter(vodCategory, "<this>");
        // Categories get an empty subtitle and image, and carry only their alias in the extras.
        return new ContentItem(vodCategory.getId(), vodCategory.getTitle(), "", "", ContentType.CATEGORY, MapsKt.mapOf(new Pair<>("alias", vodCategory.getAlias())));
    }

    public static final ContentItem toContentItem(VodItem vodItem) {
        Intrinsics.checkNotNullParameter(vodItem, "<this>");
        // A new Gson is created on each call and used only to serialize the item for vodItemJson.
        Gson gson = new Gson();
        // Prefer the screenshot, fall back to the poster, else no image
        String resolvedUrl;
        // A null or blank poster, or a null from resolveUrl, falls back to the empty string, so
        // the image passed to ContentItem from this method is never null.
        if (StringsKt.isBlank(vodItem.getScreenshotUri())) {
            String poster = vodItem.getPoster();
            if (poster == null || StringsKt.isBlank(poster)) {
                resolvedUrl = "";
            } else {
                resolvedUrl = ImageUrls.resolveUrl(vodItem.getPoster());
                if (resolvedUrl == null) {
                    resolvedUrl = "";
                }
            }
        } else {
            resolvedUrl = ImageUrls.resolveUrl(vodItem.getScreenshotUri());
            if (resolvedUrl == null) {
                resolvedUrl = "";
            }
        }
        // A missing description becomes "", and missing IMDb or Kinopoisk ratings become "0.0".
        // isSeries picks both the type, SERIES or MOVIE, and the "true" or "false" value of the
        // is_series extra.
        return new ContentItem(vodItem.getId(), vodItem.getName(), vodItem.getDescription() == null ? "" : vodItem.getDescription(), resolvedUrl, vodItem.isSeries() ? ContentType.SERIES : ContentType.MOVIE, MapsKt.mapOf(new Pair[]{new Pair<>("cmd", vodItem.getStreamCmd()), new Pair<>("director", vodItem.getDirector()), new Pair<>("actors", vodItem.getActors()), new Pair<>("year", vodItem.getYear()), new Pair<>("rating_imdb", vodItem.getRatingImdb() == null ? "0.0" : vodItem.getRatingImdb()), new Pair<>("rating_kinopoisk", vodItem.getRatingKinopoisk() != null ? vodItem.getRatingKinopoisk() : "0.0"), new Pair<>("is_series", String.valueOf(vodItem.isSeries())), new Pair<>("vodItemJson", gson.toJson(vodItem))}));
    }
}
