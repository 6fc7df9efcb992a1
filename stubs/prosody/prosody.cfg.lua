-- Local stand-in for the app's XMPP server: Debian's prosody on 127.0.0.1:5222 for runs on this
-- machine. start.sh fills in the data directory (PROSODY_DATA) and makes the TLS certificate.
-- Accounts are plain files in the data directory: the local API server (com.brivanix.apiserver)
-- writes one for each user it registers, with the XMPP password ("xp") it hands to the app.
-- The app signs in with legacy (non-SASL) auth over required TLS, as XmppManager does.

daemonize = false
pidfile = os.getenv("PROSODY_DATA") .. "/prosody.pid"
data_path = os.getenv("PROSODY_DATA")
plugin_paths = { os.getenv("PROSODY_MODULES") }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
component_ports = { }

modules_enabled = {
	"disco"; "roster"; "saslauth"; "legacyauth"; "tls"; "ping"; "presence"; "message"; "iq"; "muc_status_order";
}
modules_disabled = { "s2s"; "offline"; "posix" }

c2s_require_encryption = true
authentication = "internal_plain"
storage = "internal"

log = { { levels = { min = os.getenv("PROSODY_LOGLEVEL") or "info" }, to = "file", filename = os.getenv("PROSODY_DATA") .. "/prosody.log" } }

certificates = os.getenv("PROSODY_DATA")
ssl = {
	key = os.getenv("PROSODY_DATA") .. "/localhost.key";
	certificate = os.getenv("PROSODY_DATA") .. "/localhost.crt";
}

VirtualHost "localhost"

-- The group chat domain that the app's JabberUtils.CONFERENCE_DOMAIN names.
Component "conference.im.example" "muc"
	muc_room_default_public = false
	-- A room is open as soon as it is made: XmppManager.createGroup invites its members right
	-- after create() and sends no room configuration.
	muc_room_locking = false
