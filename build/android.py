#!/usr/bin/env python3
"""Android part of the Maven build, run at generate-sources.

For each AAR that maven-dependency-plugin copied to target/aars: its classes.jar and libs/*.jar
are unpacked into target/classes (compile and test class path), its res/ is copied with the
rewrites Debian's aapt needs, and its manifest is merged into the app's. Then aapt writes R for
the app and every library package whose classes use their own R, and the resources APK that
Robolectric reads (target/android/resources.ap_). The classes of the AARs that only the tests use
(target/aars-test) go to target/test-classes.

Usage: android.py <basedir> <build directory> <framework-res.apk>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

ANDROID = 'http://schemas.android.com/apk/res/android'
TOOLS = 'http://schemas.android.com/tools'
A = '{%s}' % ANDROID
T = '{%s}' % TOOLS
COMPONENTS = ('activity', 'activity-alias', 'service', 'receiver', 'provider', 'meta-data', 'uses-library')


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro\b[^>]*>.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<dimen name="([^"]+)"( format="float")?>(-?[0-9.]+)%</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\3%</item>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = text.replace('name="android:lStar"', 'name="android_lStar" format="float"')
    return text


def macros(res):
    """The values of material's <macro> tags, which aapt does not know, by name."""
    found = {}
    for folder in os.listdir(res):
        if folder.startswith('values'):
            for name in os.listdir(os.path.join(res, folder)):
                with open(os.path.join(res, folder, name), encoding='utf-8') as f:
                    found.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read()))
    return found


def expand_macros(text, found):
    while '@macro/' in text:
        text = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: found[m.group(1)].strip(), text)
    return text


def fix_xml(text):
    text = text.replace('"@id/', '"@+id/')
    text = text.replace('android:lStar=', 'android:alpha=')
    return text


def copy_res(src, dst):
    found = macros(src)
    for folder in sorted(os.listdir(src)):
        m = re.search(r'-v(\d+)', folder)
        if m and int(m.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            s = os.path.join(src, folder, name)
            d = os.path.join(dst, folder, name)
            if name.endswith('.xml'):
                with open(s, encoding='utf-8') as f:
                    text = f.read()
                text = expand_macros(text, found)
                text = fix_values(text) if folder.startswith('values') else fix_xml(text)
                with open(d, 'w', encoding='utf-8') as f:
                    f.write(text)
            else:
                shutil.copyfile(s, d)


def key(el):
    return (el.tag, el.get(A + 'name'))


def merge_into(parent, child, pkg):
    """Adds child to parent unless parent holds it by name; merges the children of two
    same-named components (providers that carry meta-data of several libraries)."""
    for el in parent:
        if key(el) == key(child) and child.get(A + 'name') is not None:
            if el.get(T + 'node') == 'remove':
                return
            for sub in child:
                merge_into(el, sub, pkg)
            return
    parent.append(child)


def merge_manifest(app_manifest, lib_manifests, out, pkg):
    ET.register_namespace('android', ANDROID)
    ET.register_namespace('tools', TOOLS)
    tree = ET.parse(app_manifest)
    root = tree.getroot()
    app = root.find('application')
    for lib in lib_manifests:
        with open(lib, encoding='utf-8') as f:
            text = f.read().replace('${applicationId}', pkg)
        lroot = ET.fromstring(text)
        for el in lroot:
            if el.tag in ('uses-permission', 'permission', 'queries'):
                merge_into(root, el, pkg)
        lapp = lroot.find('application')
        if lapp is not None:
            for el in lapp:
                if el.tag in COMPONENTS:
                    merge_into(app, el, pkg)
    for parent in [root, app] + list(app):
        for el in list(parent):
            if el.get(T + 'node') == 'remove':
                parent.remove(el)
    for el in root.iter():
        for attr in [a for a in el.attrib if a.startswith(T)]:
            del el.attrib[attr]
    tree.write(out, encoding='utf-8', xml_declaration=True)


def extract_classes(jars, out, own_r=None):
    """Unpacks the class files of the jars into out; tells whether any of them uses own_r."""
    uses_r = False
    for jar in jars:
        if not os.path.exists(jar):
            continue
        with zipfile.ZipFile(jar) as j:
            for entry in j.namelist():
                if not entry.endswith('.class') or entry.startswith('META-INF'):
                    continue
                data = j.read(entry)
                uses_r = uses_r or (own_r is not None and own_r in data)
                path = os.path.join(out, entry)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, 'wb') as f:
                    f.write(data)
    return uses_r


def main():
    base, target, framework = sys.argv[1], sys.argv[2], sys.argv[3]
    work = os.path.join(target, 'android')
    classes = os.path.join(target, 'classes')
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(work, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(work)
    os.makedirs(gen)
    os.makedirs(classes, exist_ok=True)
    app_manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
    pkg = ET.parse(app_manifest).getroot().get('package')

    res_dirs, manifests, packages = [], [], []
    aars = os.path.join(target, 'aars')
    for name in sorted(os.listdir(aars)):
        if not name.endswith('.aar'):
            continue
        lib = os.path.join(work, 'libs', name[:-4])
        with zipfile.ZipFile(os.path.join(aars, name)) as z:
            z.extractall(lib)
        lib_pkg = ET.parse(os.path.join(lib, 'AndroidManifest.xml')).getroot().get('package')
        manifests.append(os.path.join(lib, 'AndroidManifest.xml'))
        jars = [os.path.join(lib, 'classes.jar')]
        libs = os.path.join(lib, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
        uses_r = extract_classes(jars, classes, (lib_pkg.replace('.', '/') + '/R$').encode())
        if os.path.isdir(os.path.join(lib, 'res')) and os.listdir(os.path.join(lib, 'res')):
            fixed = os.path.join(work, 'res', name[:-4])
            copy_res(os.path.join(lib, 'res'), fixed)
            res_dirs.append(fixed)
        if uses_r and lib_pkg not in packages and lib_pkg != pkg:
            packages.append(lib_pkg)

    test_aars = os.path.join(target, 'aars-test')
    for name in sorted(os.listdir(test_aars)) if os.path.isdir(test_aars) else []:
        if name.endswith('.aar') and not os.path.exists(os.path.join(aars, name)):
            lib = os.path.join(work, 'test-libs', name[:-4])
            with zipfile.ZipFile(os.path.join(test_aars, name)) as z:
                z.extractall(lib)
            extract_classes([os.path.join(lib, 'classes.jar')], os.path.join(target, 'test-classes'))

    os.makedirs(os.path.join(work, 'manifest'))
    merged = os.path.join(work, 'manifest', 'AndroidManifest.xml')
    merge_manifest(app_manifest, manifests, merged, pkg)

    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-J', gen, '-M', merged, '-I', framework, '-F', os.path.join(work, 'resources.ap_'),
           '-S', os.path.join(base, 'src', 'main', 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(base, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    if packages:
        cmd += ['--extra-packages', ':'.join(packages)]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)


if __name__ == '__main__':
    main()
