#!/usr/bin/env bash
# Makes the network namespace eztcp, joined to this one by a veth pair (host 10.50.0.1/24, namespace 10.50.0.2/24),
# and (re)starts the ezTCP device stand-in (EzTcpDevice.java) in it; "stop" only stops the stand-in.
# Usage: bash stubs/eztcp.sh start [devices file] | stop     (root, iproute2, and mvn compile first)
set -eu
cd "$(dirname "$0")/.."
if ! ip netns list | grep -qw eztcp; then
  ip netns add eztcp
fi
if ! ip link show veth-eztcp >/dev/null 2>&1; then
  ip link add veth-eztcp type veth peer name eth0 netns eztcp
  ip addr add 10.50.0.1/24 brd + dev veth-eztcp
  ip link set veth-eztcp up
  ip -n eztcp addr add 10.50.0.2/24 brd + dev eth0
  ip -n eztcp link set eth0 up
fi
bound() { ip netns exec eztcp ss -lun | grep -q ':50005 '; }
pids=$(ip netns pids eztcp)
[ -z "$pids" ] || kill $pids
while [ -n "$(ip netns pids eztcp)" ] || bound; do sleep 0.1; done
[ "${1:-start}" = stop ] && exit 0
mkdir -p target
setsid ip netns exec eztcp java -cp target/classes stubs/EzTcpDevice.java "${2:-stubs/devices.txt}" \
  >> target/eztcp.log 2>&1 < /dev/null &
for _ in $(seq 100); do
  bound && exit 0
  sleep 0.1
done
echo "eztcp.sh: the device stand-in did not start, see target/eztcp.log" >&2
exit 1
