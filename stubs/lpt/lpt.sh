#!/bin/sh
# Stand-in for a printer port such as LPT1, a device that takes every write made to it: a named
# pipe whose reader appends all that is written into it to <pipe>.prn. The pipe is given as the
# printer window's Port. From app/: sh ../stubs/lpt/lpt.sh printouts/out/lpt1 &
[ -p "$1" ] || mkfifo "$1" || exit 1
while :; do cat "$1" >> "$1.prn"; done
