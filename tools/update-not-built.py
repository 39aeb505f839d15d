#!/usr/bin/env python3
"""Finds which first-commit files build today and writes the rest into tools/not-built.txt.

It starts from the current list (or from an empty one with --all), compiles, adds every file that has a
compile error to the list, and repeats until the build is clean. Files that stand in the list but build
are taken back out with --all. Usage: tools/update-not-built.py [--all] [-Dbuild.dir=...]"""
import os, re, subprocess, sys

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
listing = os.path.join(top, 'tools', 'not-built.txt')
extra = [a for a in sys.argv[1:] if a.startswith('-D')]
out = set() if '--all' in sys.argv else {l.strip() for l in open(listing) if l.strip() and not l.startswith('#')}
err = re.compile(r'^\[ERROR\] (?:file://)?\S*/built-src/(\S+?\.(?:kt|java)):')

def write():
    with open(listing, 'w') as f:
        for n in sorted(out):
            f.write(n + '\n')

while True:
    write()
    r = subprocess.run(['mvn', '-B', '-ntp', 'compile'] + extra, cwd=top, capture_output=True, text=True)
    bad = {m.group(1) for l in r.stdout.splitlines() for m in [err.match(l)] if m}
    print(f'{len(out)} not built; {len(bad)} more with errors', flush=True)
    if r.returncode == 0:
        break
    if not bad:
        sys.stdout.write(r.stdout[-6000:])
        sys.exit('the build fails outside src/main/java (stubs, resources or the pom): mend that first')
    out |= bad
