#!/usr/bin/env python3
"""Run from a checkout's root. Takes off build/keep-out.txt every Java file that now compiles.

1. `mvn -q clean compile` (must pass: the built set compiles).
2. javac, repeatedly, over the built Java files plus every kept-out .java file (except lines whose
   reason begins with 'another copy' or paths given with --skip), dropping the kept-out files with
   errors, until the rest compiles.
3. Removes from build/keep-out.txt the kept-out files that compiled; writes target/fp/errors.txt with
   the errors of the files that stay out (what each still needs).
Then re-run `mvn -q compile` yourself to confirm (Kotlin included).
target/fp/round1.txt: the errors with every kept-out file present (what each file lacks that NOTHING holds).
Options: --only PREFIX  (only try kept-out files whose path starts with PREFIX; repeatable)
         --dry          (don't edit keep-out.txt)
"""
import subprocess, re, os, sys, collections
args = sys.argv[1:]
only = [args[i+1] for i, a in enumerate(args) if a == '--only']
dry = '--dry' in args
root = subprocess.run(['git', 'rev-parse', '--show-toplevel'], capture_output=True, text=True).stdout.strip()
os.chdir(root)
fp = os.path.join(root, 'target', 'fp')
r = subprocess.run(['mvn', '-q', '-B', 'clean', 'compile'], capture_output=True, text=True)
if r.returncode != 0:
    print(r.stdout[-5000:]); print('mvn compile fails: fix the built set first'); sys.exit(1)
os.makedirs(fp, exist_ok=True)
subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + fp + '/cp.txt'], capture_output=True)
cp = [c for c in open(fp + '/cp.txt').read().strip().split(':') if not c.endswith('.aar')] + [root + '/target/classes']
lines = open('build/keep-out.txt').read().split('\n')
kept = {}
for ln in lines:
    if ln.strip() and not ln.startswith('#'):
        path, _, reason = ln.partition('#')
        kept[path.strip()] = reason.strip()
def to_copy(p):  # 001_com/src/main/java/x/Y.java -> target/src/001_com/x/Y.java
    part, rest = p.split('/src/main/java/', 1)
    return os.path.join(root, 'target/src', part, rest)
cands = {}
for p, reason in kept.items():
    if not p.endswith('.java') or reason.startswith('another copy'):
        continue
    if only and not any(p.startswith(o) for o in only):
        continue
    if os.path.exists(os.path.join(root, p)):
        cands[os.path.join(root, p)] = p
built = []
for d in ['target/src', 'target/generated-sources/r']:
    for dp, dn, fn in os.walk(os.path.join(root, d)):
        built += [os.path.join(dp, f) for f in fn if f.endswith('.java')]
files = built + list(cands)
errs = collections.defaultdict(list)
rnd = 0
while True:
    rnd += 1
    open(fp + '/files.txt', 'w').write('\n'.join(files))
    out = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '1000000', '-XDshould-stop.ifError=FLOW', '-proc:none',
                          '-d', fp + '/out', '-cp', ':'.join(cp), '@' + fp + '/files.txt'], capture_output=True, text=True).stderr
    bad = set()
    for m in re.finditer(r'^(/[^:\n]+\.java):(\d+): error: (.*)\n(?:(.*)\n.*\n(?:  (symbol: .*)\n)?)?', out, re.M):
        f = m.group(1)
        bad.add(f)
        errs[f].append(f'{m.group(2)}: {m.group(3)} {m.group(5) or ""} | {(m.group(4) or "").strip()[:120]}')
    if rnd == 1:
        with open(fp + '/round1.txt', 'w') as fh:
            for f in sorted(errs):
                fh.write((cands.get(f) or f) + '\n')
                for e in errs[f][:60]:
                    fh.write('    ' + e + '\n')
    badbuilt = [f for f in bad if f not in cands]
    if badbuilt:
        print('a built file fails when candidates are added (a candidate clashes with it):')
        for f in badbuilt[:20]:
            print('  ', f, errs[f][:3])
        # drop candidates that share a class name with the failing built file
        clash = [c for c in cands if os.path.basename(c) in {os.path.basename(b) for b in badbuilt}]
        if not clash:
            sys.exit(1)
        bad |= set(clash)
    print(f'round {rnd}: {len(files)} files, {len([f for f in bad if f in cands])} candidates with errors', flush=True)
    if not bad:
        break
    files = [f for f in files if f not in bad or f not in cands]
    if not [f for f in files if f in cands]:
        break
ok = sorted(cands[f] for f in files if f in cands)
print(f'{len(ok)} kept-out files compile now:')
for p in ok:
    print('  ', p)
with open(fp + '/errors.txt', 'w') as fh:
    for f in sorted(errs):
        if f in cands and cands[f] not in ok:
            fh.write(cands[f] + '\n')
            for e in errs[f][:30]:
                fh.write('    ' + e + '\n')
if not dry and ok:
    oks = set(ok)
    out = [ln for ln in lines if not (ln.strip() and not ln.startswith('#') and ln.partition('#')[0].strip() in oks)]
    open('build/keep-out.txt', 'w').write('\n'.join(out))
    print('build/keep-out.txt updated; now run: mvn -q compile')
