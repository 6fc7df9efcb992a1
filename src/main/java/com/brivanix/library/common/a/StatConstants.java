/*
 * Supplies the fixed string names used when recording statistics: list and page sources, play and
 * chat origins, event names, media and content types, button and message sources, and result
 * states, each grouped in its own nested class. Several groups repeat the same strings, for
 * example "fullScreenPlay" appears in four of them, so a recorded value alone does not show which
 * group produced it. MediaType also converts numeric type codes into its names.
 */
package com.brivanix.library.common.a;

public final class StatConstants {
    /**
     * Names for the list a user came from; MY_FAVOR shares "myFavorList" with
     * AlbumListSources.MY_FAVOR_LIST and PlayList.MY_FAVOR_LIST.
     */
    public static final class ListSourceNames {
        public static final String MY_SUBSCRIBE = "mySubscribe";

        public static final String ALBUM_DETAIL = "albumDetail";

        public static final String MY_FAVOR = "myFavorList";

        public static final String MY_DOWNLOAD = "myDownload";

        public static final String SOKU_SEARCH = "sokuSearch";

        public static final String KUAINA_HOT = "kuainaHot";

        public static final String ONLINE_VIDEO = "onlineVideo";

        public static final String MY_PROFILE_RECOMMEND = "myProfileRecommend";

        public static final String OTHER_PROFILE_RECOMMEND = "otherProfileRecommend";

    }

    public static final class AlbumListSources {
        /**
         * Starts with a capital P, while ProfileListSource.PROFILE_RECOMMEND_LIST is lowercase;
         * case-sensitive comparisons treat the two as different values.
         */
        public static final String PROFILE_RECOMMEND_LIST = "ProfileRecommendList";

        public static final String FULL_SCREEN_PLAY = "fullScreenPlay";

        public static final String ALBUM_DETAIL_LIST = "albumDetailList";

        public static final String MY_FAVOR_LIST = "myFavorList";

        public static final String MY_SUBSCRIBE_LIST = "mySubscribeList";
    }

    /**
     * Only two page origins are defined, local and explore.
     */
    public static final class PageSource {
        public static final String LOCAL = "local";

        public static final String EXPLORE = "explore";

    }

    /**
     * PROFILE_RECOMMEND_LIST here is lowercase, so it differs from the capitalized forms in
     * AlbumListSources and ProfilePlayList.
     */
    public static final class ProfileListSource {
        public static final String ALBUM_DETAIL_LIST = "albumDetailList";

        public static final String PROFILE_SUBSCRIBE_LIST = "profileSubscribeList";

        public static final String PROFILE_RECOMMEND_LIST = "profileRecommendList";

    }

    public static final class PlayList {
        public static final String FULL_SCREEN_PLAY = "fullScreenPlay";

        public static final String MY_FAVOR_LIST = "myFavorList";

    }

    /**
     * Holds exactly the same names and values as PlayList, so either class yields identical
     * strings.
     */
    public static final class PlayListAlt {
        public static final String FULL_SCREEN_PLAY = "fullScreenPlay";

        public static final String MY_FAVOR_LIST = "myFavorList";

    }

    /**
     * OTHER_PROFILE matches ButtonSource.OTHER_PROFILE, and PROFILE_SUBSCRIBE_LIST matches
     * ProfileListSource.PROFILE_SUBSCRIBE_LIST.
     */
    public static final class ProfileTabSource{
        public static final String OTHER_PROFILE = "otherProfile";
        public static final String PROFILE_FANS_LIST = "profileFansList";
        public static final String PROFILE_SUBSCRIBE_LIST = "profileSubscribeList";
    }

    /**
     * Uses the capitalized "ProfileRecommendList" form, the same as AlbumListSources.
     */
    public static final class ProfilePlayList {
        public static final String PROFILE_RECOMMEND_LIST = "ProfileRecommendList";

        public static final String FULL_SCREEN_PLAY = "fullScreenPlay";

    }

    /**
     * Each value is recorded as written, so renaming a constant is harmless but editing its string
     * changes what is stored.
     */
    public static final class ChatSourceType {
        public static final String FULL_SCREEN_SINGLE = "fullScrennSingle";

        public static final String FULL_SCREEN_MULTI = "fullScreenMulti";

        public static final String PROFILE_RECOMMEND = "profileRecommend";

        public static final String ALBUM_DETAIL_MULTI = "albumDetailMulti";

        public static final String FAVOR = "favor";

        public static final String SEARCH = "search";

        public static final String WEBVIEW = "webview";

        public static final String PUBLIC_CHAT = "publicChat";
        public static final String PRIVATE_CHAT = "privateChat";

    }

    /**
     * Event names in camel case; no two constants in this class share a value.
     */
    public static final class EventName {
        public static final String NEW_PRIVATE_MESSAGE = "newPrivateMessage";

        public static final String ENTER_DOWNLOAD_PAGE = "enterDownloadPage";

        public static final String ENTER_FAVOR = "enterFavor";

        public static final String ENTER_SEARCH = "enterSearch";

        public static final String CLICK_NEW_SESSION = "clickNewSession";

        public static final String SUBSCRIBE_USER = "subscribeUser";

        public static final String UN_SUBSCRIBE_USER = "unSubscribeUser";

        public static final String PLAY_VIDEO = "playVideo";

        public static final String PRAISE_CARD = "praiseCard";

        public static final String FAVOR_CARD = "favorCard";

        public static final String CANCEL_FAVOR = "cancelFavor";

        public static final String NEW_RECOMMEND = "newRecommend";

        public static final String RECOMMEND_TYPE = "recommendType";

        public static final String RECOMMEND_SOURCE = "recommendSource";

        public static final String CLICK_PROFILE_ADD_RECOMMEND = "clickProfileAddRecommend";

        public static final String DOWNLOAD_TYPE = "downloadType";

        public static final String DOWNLOAD_SOURCE = "downloadSource";

        public static final String CLICK_DOWNLOAD_SOURCE = "clickDownloadSource";

        public static final String DOWNLOAD_STATUS = "downloadStatus";

        public static final String NEW_TUCAO = "newTucao";

        public static final String CLICK_POPULAR_ALBUM = "clickPopularAlbum";

        public static final String SUBSCRIBE_ALBUM = "subscribeAlbum";

        public static final String UN_SUBSCRIBE_ALBUM = "unSubscribeAlbum";

        public static final String RECOMMEND_ALBUM = "recommendAlbum";

        public static final String CLICK_DOWNLOAD_ALBUM = "clickDownloadAlbum";

        public static final String FULL_SCREEN_PLAYER = "fullScreenPlayer";

        public static final String CLICK_CENTER_PLAY = "clickCenterPlay";

        public static final String ENTER_CHAT_ROOM = "enterChatRoom";

        public static final String RECOMMEND_VIDEO = "recommendVideo";

        public static final String CLICK_ALBUM_LIST = "clickAlbumList";

        public static final String CLICK_SUBSCRIBE_AVATAR = "clickSubscribeAvatar";

        public static final String ENTER_KUAINA_HOT_VIDEO = "enterKuainaHotVideo";

        public static final String CLICK_SEARCH_EDIT = "clickSearchEdit";

        public static final String SEND_SEARCH_REQ = "sendSearchReq";
    }

    /**
     * A narrower set than MediaType, with the same strings for audio, video and app.
     */
    public static final class MediaKind {
        public static final String AUDIO = "audio";

        public static final String VIDEO = "video";

        public static final String APP = "app";

    }

    public static final class MediaType {
        public static final String AUDIO = "audio";

        public static final String VIDEO = "video";

        /**
         * ONLINE_VIDEO and TEXT have no numeric code in typeNameForCode below.
         */
        public static final String ONLINE_VIDEO = "onlineVideo";

        public static final String PICTURE = "picture";

        public static final String APP = "app";

        public static final String OTHER = "other";

        public static final String TEXT = "text";

        /**
         * Maps 1 to "picture", 2 to "audio", 3 to "video" and 4 to "app"; every other code, such
         * as 0, 5 or a negative value, yields "other".
         */
        public static String typeNameForCode(int code) {
            String typeName;

            // The literals equal the constants above, so code 3 returns a string equal to VIDEO;
            // ONLINE_VIDEO and TEXT are never returned.
            switch (code) {
                case 1:
                    typeName = "picture";
                    break;
                case 2:
                    typeName = "audio";
                    break;
                case 3:
                    typeName = "video";
                    break;
                case 4:
                    typeName = "app";
                    break;
                default:
                    typeName = "other";
            }

            return typeName;
        }

    }

    /**
     * OTHER_PROFILE shares its string with ProfileTabSource.OTHER_PROFILE.
     */
    public static final class ButtonSource {
        public static final String DETAIL = "detail";

        public static final String CLICK_BUTTON = "clickButton";

        public static final String OTHER_PROFILE = "otherProfile";

    }

    /**
     * Four source values for tucao records.
     */
    public static final class TucaoSource {

        public static final String NOTIFICATION = "notification";

        public static final String MESSAGE_BOX = "messageBox";

        public static final String TUCAO_BUBBLE = "tucaoBubble";

        public static final String TUCAO_ICON = "tucaoIcon";
    }

    /**
     * Content categories; unlike MediaType, audio content is "music" rather than "audio", and user
     * uploads get their own value.
     */
    public static final class ContentType {
        public static final String ONLINE_VIDEO = "onlineVideo";

        public static final String USER_UPLOADED_VIDEO = "userUploadedVideo";

        public static final String APP = "app";

        public static final String MUSIC = "music";

        public static final String PICTURE = "picture";

        public static final String OTHER = "other";

    }

    /**
     * Outcome values; exactly three states are defined, with none for a pending result.
     */
    public static final class ResultStatus {
        public static final String SUCCESS = "success";

        public static final String FAIL = "fail";

        public static final String CANCEL = "cancel";

    }
}
