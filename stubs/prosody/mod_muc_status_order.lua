-- For the local prosody of stubs/prosody (a stand-in for the app's XMPP server): moves MUC
-- status 201 ("room created") after the other status codes of a presence. The app's Smack 3.2.1
-- keeps only the last status element it reads, and MultiUserChat.create() waits for 201.
module:hook("presence/full", function(event)
	local x = event.stanza:get_child("x", "http://jabber.org/protocol/muc#user");
	if not x then return; end
	local created;
	x:maptags(function(tag)
		if tag.name == "status" and tag.attr.code == "201" then
			created = tag;
			return nil;
		end
		return tag;
	end);
	if created then
		x:add_direct_child(created);
	end
end, 10);
