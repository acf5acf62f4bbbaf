#!/bin/sh
# Stand-in for the arm's board: a serial port (default /dev/ttyACM0) that prints every line the program sends.
exec socat -u PTY,link="${1:-/dev/ttyACM0}",raw,echo=0 STDOUT
