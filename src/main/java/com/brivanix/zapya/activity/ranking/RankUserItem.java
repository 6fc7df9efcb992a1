package com.brivanix.zapya.activity.ranking;

import com.brivanix.library.user.DmProfileV2;

/**
 * One row of the user ranking: the user's id, name and signature (from its profile once known),
 * its place and gains, and its type (1 for a ranked user).
 */
class RankUserItem {
    String uid;
    String name;
    String signature;
    DmProfileV2 profile;
    int rank;
    long gains;
    int userType;
}
