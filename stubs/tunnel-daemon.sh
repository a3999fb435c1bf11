#!/bin/bash
# Stand-in for the tunnel daemon: accepts "start -config FILE main", checks that FILE is there,
# then runs until it is killed (its command line starts with "tunnel-daemon").
if [ "$1" != start ] || [ "$2" != -config ] || [ "$4" != main ]; then
	echo "usage: $0 start -config FILE main" >&2
	exit 2
fi
if [ ! -f "$3" ]; then
	echo "tunnel-daemon: no configuration file $3" >&2
	exit 1
fi
echo "tunnel-daemon: started with $3"
exec -a tunnel-daemon sleep infinity
