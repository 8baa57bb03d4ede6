#!/usr/bin/env python3
"""Unpacks the AARs Maven copied to target/aars/{main,test}, makes their res/ fit aapt v1 and runs aapt.

Classes of target/aars/main go to target/classes, of target/aars/test to target/test-classes.
Writes R.java of the app and of each AAR package to argv[1], and target/app.ap_ for Robolectric.
"""
import glob, io, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

GEN, T = sys.argv[1], 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
LSTAR = 0x01010647  # android:lStar (API 31), unknown to aapt's API 29 framework


def unpack(aar, classes):
    """Extracts classes (+libs/*.jar) of one AAR; returns (package if it has an R, res dir or None)."""
    out = os.path.join(T, 'aars/x', os.path.basename(aar)[:-4])
    if not os.path.exists(out + '/.done'):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            for n in z.namelist():
                if n == 'classes.jar' or re.fullmatch(r'libs/[^/]+\.jar', n):
                    zipfile.ZipFile(io.BytesIO(z.read(n))).extractall(classes)
                elif n in ('AndroidManifest.xml', 'R.txt') or n.startswith('res/') and not n.endswith('/'):
                    z.extract(n, out)
        if os.path.isdir(out + '/res'):
            fix_res(out + '/res')
        open(out + '/.done', 'w').close()
    pkg = ET.parse(out + '/AndroidManifest.xml').getroot().get('package')
    has_r = os.path.exists(out + '/R.txt') and os.path.getsize(out + '/R.txt') > 0
    return pkg if has_r else None, (out + '/res' if os.path.isdir(out + '/res') else None)


def attr_block(m):
    """In one <declare-styleable>: drop repeated attrs, format= on android: attrs and android:lStar."""
    seen, body = set(), m.group(2)
    def one(a):
        name = a.group(1)
        if name in seen or name == 'android:lStar':
            return ''
        seen.add(name)
        return re.sub(r'\s+format="[^"]*"', '', a.group(0)) if name.startswith('android:') else a.group(0)
    body = re.sub(r'<attr\s[^>]*?\bname="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', one, body, flags=re.S)
    return m.group(1) + body + m.group(3)


def fix_res(res):
    for d in os.listdir(res):
        v = re.search(r'-v(\d+)$', d)
        if v and int(v.group(1)) > 29:
            shutil.rmtree(os.path.join(res, d))
    files = {f: open(f, encoding='utf-8').read() for f in glob.glob(res + '/*/*.xml')}
    macros = {}
    for f, s in files.items():
        for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', s, re.S):
            macros[m.group(1)] = m.group(2).strip()
    def inline(s):
        while '@macro/' in s:
            s = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], s)
        return s
    for f, s in files.items():
        t = inline(s)
        if os.path.basename(os.path.dirname(f)).startswith('values'):
            t = re.sub(r'\s*<macro\s+name="[^"]+"\s*>.*?</macro>', '', t, flags=re.S)
            t = re.sub(r'<id\s+name=("[^"]+")\s*/>', r'<item type="id" name=\1/>', t)
            t = re.sub(r'<id\s+name=("[^"]+")\s*>(.*?)</id>', r'<item type="id" name=\1>\2</item>', t)
            t = re.sub(r'<dimen\s+name=("[^"]+")\s*>([\d.]+%)</dimen>', r'<item type="dimen" name=\1 format="fraction">\2</item>', t)
            t = re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', attr_block, t, flags=re.S)
        else:
            t = t.replace('"@id/', '"@+id/')
        if t != s:
            open(f, 'w', encoding='utf-8').write(t)


def order(aars):
    """AARs with each user before the AARs it depends on (aapt v1: the left-most -S wins)."""
    ga, deps = {}, {}
    for a in aars:
        r = ET.parse(a[:-4] + '.pom').getroot()
        for e in r.iter():
            e.tag = e.tag.split('}')[-1]
        ga[(r.findtext('groupId') or r.findtext('parent/groupId'), r.findtext('artifactId'))] = a
        deps[a] = [(d.findtext('groupId'), d.findtext('artifactId')) for d in r.findall('dependencies/dependency')]
    done, post = set(), []
    def visit(a):
        if a not in done:
            done.add(a)
            for d in deps[a]:
                if d in ga:
                    visit(ga[d])
            post.append(a)
    for a in sorted(aars):
        visit(a)
    return post[::-1]


def fix_r(java):
    """Puts android:lStar back into R.styleable.ColorStateListItem, which androidx.core reads."""
    s = re.sub(r'\s*/\*.*?\*/', '', open(java).read(), flags=re.S)  # aapt's javadoc: ~90% of 60 R files
    m = re.search(r'(public static final int\[\]\s+ColorStateListItem\s*=\s*\{)([^}]*)\}', s)
    if m and 'ColorStateListItem_android_lStar' not in s:
        s = fix_lstar(s, m)
    open(java, 'w').write(s)


def fix_lstar(s, m):
    old = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
    new = sorted(old + [LSTAR])
    s = s[:m.start(2)] + ' ' + ', '.join('0x%08x' % i for i in new) + ' ' + s[m.end(2):]
    s = re.sub(r'(int\s+ColorStateListItem_\w+\s*=\s*)(\d+);', lambda f: f.group(1) + str(new.index(old[int(f.group(2))])) + ';', s)
    s = s.replace(m.group(1), 'public static final int ColorStateListItem_android_lStar = %d;\n        %s' % (new.index(LSTAR), m.group(1)), 1)
    return s


if not os.path.exists('src/main/AndroidManifest.xml'):
    sys.exit('prepare-android: src/main/AndroidManifest.xml is missing')
main = order(glob.glob(T + '/aars/main/*.aar'))
libs = [unpack(a, T + '/classes') for a in main]
for a in glob.glob(T + '/aars/test/*.aar'):
    unpack(a, T + '/test-classes')
inputs = ['src/main/AndroidManifest.xml', __file__] + glob.glob('src/main/res/**', recursive=True) + [r for _, r in libs if r]
apk = T + '/app.ap_'
if os.path.exists(apk) and os.path.isdir(GEN) and os.path.getmtime(apk) >= max(map(os.path.getmtime, inputs)):
    sys.exit(0)
os.makedirs(GEN, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
       '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK, '-J', GEN, '-F', apk,
       '--extra-packages', ':'.join(sorted({p for p, _ in libs if p}))]
for r in (['src/main/res'] if os.path.isdir('src/main/res') else []) + [r for _, r in libs if r]:
    cmd += ['-S', r]
if subprocess.run(cmd).returncode:
    sys.exit('prepare-android: aapt failed (see its errors above)')
for java in glob.glob(GEN + '/**/R.java', recursive=True):
    fix_r(java)
