#!/usr/bin/env python3
"""Dev helper: finds the largest set of src/main/java files that compiles on its own
(closed under references), by repeatedly compiling the candidate set and dropping files with errors."""
import re, subprocess, sys, os
cp = open('/tmp/javac_cp.txt').read().strip() + ':' + (sys.argv[1] if len(sys.argv) > 1 else '')
allf = [l.strip() for l in open('/tmp/all_src.txt') if l.strip()]
gen = [l.strip() for l in open('/tmp/gen_src.txt') if l.strip()]
cand = set(allf)
os.makedirs('/tmp/empty', exist_ok=True)
while True:
    files = sorted(cand) + gen
    open('/tmp/cand.txt', 'w').write('\n'.join(files))
    r = subprocess.run(['javac', '-proc:none', '-nowarn', '-source', '8', '-target', '8', '-Xmaxerrs', '100000',
                        '-encoding', 'UTF-8', '-d', '/tmp/wtc', '-sourcepath', '/tmp/empty', '-cp', cp, '@/tmp/cand.txt'],
                       capture_output=True, text=True)
    bad = set()
    for line in r.stderr.splitlines():
        m = re.match(r'^(\S+\.java):\d+: error:', line)
        if m:
            bad.add(m.group(1))
    bad &= cand
    print(len(cand), 'candidates,', len(bad), 'with errors', file=sys.stderr)
    if not bad:
        if r.returncode != 0:
            print(r.stderr[-3000:], file=sys.stderr)
        break
    cand -= bad
print('\n'.join(sorted(cand)))
