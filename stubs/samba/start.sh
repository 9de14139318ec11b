#!/bin/bash
# Stand-in for the LAN receiver's Windows/SMB share (the folder the app's LANSender,
# LANChecker and XMLChecker reach through jcifs-ng): Debian's smbd, bound to 127.0.0.1 only.
# Usage: bash stubs/samba/start.sh <workdir> [port]     (port defaults to 4450)
#   Serves <workdir>/share as smb://127.0.0.1:<port>/ecg/ ; login "ecg", password "ecgpass"
#   (domain WORKGROUP or empty). Prints "ready <port>"; the daemon's pid is in <workdir>/run/smbd.pid.
# Stop: kill "$(cat <workdir>/run/smbd.pid)"
set -e
dir=$(realpath -m "$1")
port=${2:-4450}
mkdir -p "$dir"/share "$dir"/private "$dir"/lock "$dir"/state "$dir"/cache "$dir"/run "$dir"/log
cat > "$dir/smb.conf" <<EOF
[global]
  workgroup = WORKGROUP
  server role = standalone server
  interfaces = 127.0.0.1
  bind interfaces only = yes
  smb ports = $port
  disable netbios = yes
  passdb backend = tdbsam:$dir/private/passdb.tdb
  private dir = $dir/private
  lock directory = $dir/lock
  state directory = $dir/state
  cache directory = $dir/cache
  pid directory = $dir/run
  ncalrpc dir = $dir/run/ncalrpc
  log file = $dir/log/smbd.log
  username map = $dir/users.map
  load printers = no
  printcap name = /dev/null
  disable spoolss = yes
[ecg]
  path = $dir/share
  read only = no
  force user = root
EOF
echo "root = ecg" > "$dir/users.map"
printf 'ecgpass\necgpass\n' | smbpasswd -c "$dir/smb.conf" -s -a root >/dev/null
smbd -s "$dir/smb.conf" -D
for i in $(seq 50); do
  [ -s "$dir/run/smbd.pid" ] && break
  sleep 0.2
done
echo "ready $port"
