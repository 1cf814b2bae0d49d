#!/usr/bin/env python3
"""Dev helper: rewrites the compiler excludes in pom.xml so that only the files listed in the
given file (paths under src/main/java, one a line) are compiled. Whole folders are named by folder."""
import os, re, sys
root = 'src/main/java'
inc = {l.strip().replace(root + '/', '') for l in open(sys.argv[1]) if l.strip()}
files = sorted(os.path.relpath(os.path.join(d, f), root)
               for d, _, fs in os.walk(root) for f in fs if f.endswith('.java'))
excluded = [f for f in files if f not in inc]
def whole(d):
    return all(f in excluded for f in files if f.startswith(d + '/'))
out, done = [], set()
for f in excluded:
    parts = f.split('/')
    top = None
    for i in range(1, len(parts)):
        d = '/'.join(parts[:i])
        if whole(d):
            top = d
            break
    entry = top + '/**' if top else f
    if entry not in done:
        done.add(entry)
        out.append(entry)
pom = open('pom.xml').read()
body = ''.join('            <exclude>%s</exclude>\n' % e for e in out)
pom = re.sub(r'(          <excludes>\n).*?(          </excludes>)', lambda m: m.group(1) + body + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print(len(excluded), 'files excluded in', len(out), 'entries')
