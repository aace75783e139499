#!/usr/bin/env python3
"""Compiles the app's resources with Debian's aapt; run by Maven in generate-sources.

Unpacks each AAR that maven-dependency-plugin copied to target/aars, puts its classes into
target/classes, pins every resource the app defines to the id that the given R.java holds, runs
aapt over the app's and the AARs' resources, and tells Robolectric where the result is.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
RES = os.path.join(ROOT, 'src', 'main', 'res')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
R_JAVA = os.path.join(ROOT, 'src', 'main', 'java', 'com', 'example', 'vieclamso1', 'R.java')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack_aars():
    """Returns the res folders and packages of the AARs, and unzips their classes."""
    res_dirs, packages = [], []
    aars = os.path.join(TARGET, 'aars')
    for name in sorted(os.listdir(aars)):
        out = os.path.join(TARGET, 'aar-unpacked', name[:-4])
        with zipfile.ZipFile(os.path.join(aars, name)) as aar:
            aar.extractall(out)
        classes = os.path.join(out, 'classes.jar')
        if os.path.exists(classes):
            with zipfile.ZipFile(classes) as jar:
                jar.extractall(os.path.join(TARGET, 'classes'))
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
            with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    return res_dirs, packages


def defined_resources():
    """Maps each (type, name as R.java spells it) that the app's res folder defines to its name."""
    found = {}
    for folder in os.listdir(RES):
        kind = folder.split('-')[0]
        for file in os.listdir(os.path.join(RES, folder)):
            path = os.path.join(RES, folder, file)
            with open(path, encoding='utf-8', errors='replace') as f:
                text = f.read()
            if kind == 'values':
                for tag, name in re.findall(r'<(\w+)\s+name="([^"]+)"', text):
                    if tag == 'item':
                        continue
                    found[(tag, name.replace('.', '_'))] = name
            else:
                name = os.path.splitext(file)[0]
                found[(kind, name)] = name
            for name in re.findall(r'@\+id/(\w+)', text):
                found[('id', name)] = name
    return found


def write_public_ids():
    """Writes a values file pinning each defined resource to R.java's id."""
    defined = defined_resources()
    lines, kind = [], None
    with open(R_JAVA, encoding='utf-8') as f:
        for line in f:
            m = re.search(r'class (\w+) \{', line)
            if m:
                kind = m.group(1)
            m = re.search(r'public static int (\w+) = (\d+);', line)
            if m and (kind, m.group(1)) in defined:
                name = defined[(kind, m.group(1))]
                if kind == 'id':
                    lines.append(f'    <item type="id" name="{name}"/>')
                lines.append(f'    <public type="{kind}" name="{name}" id="0x{int(m.group(2)):08x}"/>')
    out = os.path.join(TARGET, 'public-res', 'values')
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(lines) + '\n</resources>\n')
    return os.path.dirname(out)


def main():
    res_dirs, packages = unpack_aars()
    public = write_public_ids()
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
           '-M', MANIFEST, '-S', RES, '-S', public]
    for res in res_dirs:
        cmd += ['-S', res]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', os.path.join(TARGET, 'resources.ap_'),
            '--extra-packages', ':'.join(packages)]
    if subprocess.call(cmd):
        sys.exit('aapt failed')
    # The given src R.java stays the app's R.
    os.remove(os.path.join(gen, 'com', 'example', 'vieclamso1', 'R.java'))
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write(f"android_resource_apk={os.path.join(TARGET, 'resources.ap_')}\n"
                f"android_merged_manifest={MANIFEST}\n"
                'android_custom_package=com.example.vieclamso1\n')


if __name__ == '__main__':
    main()
