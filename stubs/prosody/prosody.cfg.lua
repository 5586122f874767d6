-- Stand-in for the app's chat server: Debian's prosody on this machine, plain c2s on 127.0.0.1,
-- one VirtualHost named as com.yj.chat.Constants.XMPP_DOMAIN, accounts made by in-band registration.
-- Started by .ci/run and the README's start command:
--   prosody --config stubs/prosody/prosody.cfg.lua   (data and pid under /tmp/travel-prosody)
run_as_root = true
daemonize = false
pidfile = "/tmp/travel-prosody/prosody.pid"
data_path = "/tmp/travel-prosody"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
http_ports = { }
https_ports = { }
admins = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "register"; "offline"; "carbons" }
modules_disabled = { "s2s"; "http"; "posix" }
allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "memory"
log = { info = "/tmp/travel-prosody/prosody.log" }
VirtualHost "im.travelapp.example"
