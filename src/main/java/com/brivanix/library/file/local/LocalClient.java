package com.brivanix.library.file.local;

/**
 * A client of the local file service. PhoneContactsListActivity only declares a field of this
 * type and never fills it, so the class has no members.
 */
public class LocalClient {
}
