#!/usr/bin/env python3
"""Writes the placeholder art and data under src/main/resources: plain colour PNGs sized for the
way the code cuts and places them, a .sprite package for every animation the game loads (format in
Sprite.java) and a /mapN.m for every level it enters (format in GameWorld.loadMap).
Run from the project root: python3 tools/make_resources.py"""
import os
import re
import struct
import zlib

OUT = os.path.join('src', 'main', 'resources')


def png(path, w, h, fill):
    """fill(x, y) -> (r, g, b, a)."""
    rows = b''.join(b'\0' + b''.join(struct.pack('BBBB', *fill(x, y)) for x in range(w)) for y in range(h))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))
    full = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


def rgb(c, a=255):
    return ((c >> 16) & 255, (c >> 8) & 255, c & 255, a)


def plain(path, w, h, colour):
    png(path, w, h, lambda x, y: rgb(colour))


def strip(path, w, h, frames, colour, vertical=True):
    """frames equal cells, alternating two shades so each cut shows."""
    other = ((colour >> 1) & 0x7f7f7f)
    if vertical:
        png(path, w, h * frames, lambda x, y: rgb(colour if (y // h) % 2 == 0 else other))
    else:
        png(path, w * frames, h, lambda x, y: rgb(colour if (x // w) % 2 == 0 else other))


def menu_strip(path, w, h, frames):
    """one colour per frame, so the entries of a menu strip can be told apart."""
    hues = [0xC04040, 0x40A040, 0x4060C0, 0xC0A030, 0x9040B0, 0x30A0A0, 0xA06030]
    png(path, w, h * frames, lambda x, y: rgb(hues[(y // h) % len(hues)]))


def images():
    # splash, cover, main menu, difficulty, more games, quit
    plain('/logo/Logo_0.png', 240, 320, 0x102040)
    plain('/logo/Logo_1.png', 120, 120, 0x3060A0)
    plain('/logo/Logo_2.png', 200, 60, 0x806020)
    for i in range(3, 11):
        plain('/logo/Logo_%d.png' % i, 50, 40 if i == 6 else 30, 0xC0A040 + i * 0x000400)
    plain('/z_TT_Sound_0.png', 120, 24, 0x406080)
    plain('/z_TT_Sound_1.png', 36, 16, 0x608040)
    plain('/z_TT_Cover_0.png', 240, 320, 0x203050)
    plain('/z_TT_Cover_1.png', 240, 40, 0x506080)
    plain('/z_TT_Cover_2.png', 120, 20, 0xE0C060)
    menu_strip('/z_TT_Menu_0.png', 48, 40, 7)
    menu_strip('/z_TT_Menu_1.png', 100, 30, 7)
    plain('/z_TT_Menu_2.png', 40, 20, 0x80C080)
    plain('/z_TT_Menu_3.png', 40, 20, 0xC08080)
    strip('/z_TT_Difficulty_0.png', 120, 40, 2, 0xC06040)
    strip('/z_TT_Difficulty_1.png', 120, 40, 2, 0x4060C0)
    plain('/logo/Wap_0.png', 160, 60, 0x406040)
    plain('/logo/Wap_1.png', 240, 24, 0x304030)
    plain('/logo/Quit_0.png', 160, 60, 0x604040)
    plain('/logo/Quit_1.png', 240, 24, 0x403030)
    plain('/logo/back.png', 40, 16, 0x808080)
    plain('/sky.png', 120, 100, 0x4070B0)
    for i in range(1, 5):
        plain('/star%d.png' % i, 4 + 2 * i, 4 + 2 * i, 0xFFFFC0)
    # in-game menu: six-row and five-row lists, option screens
    plain('/z_TT_GameMenu_0.png', 100, 36, 0x303848)
    plain('/z_TT_GameMenu_1.png', 100, 40, 0x6070A0)
    menu_strip('/z_TT_GameMenu_2.png', 80, 24, 6)
    menu_strip('/z_TT_GameMenu_3.png', 90, 28, 6)
    menu_strip('/z_TT_GameMenu_4.png', 80, 24, 5)
    menu_strip('/z_TT_GameMenu_5.png', 90, 28, 5)
    option = {0: (85, 102), 1: (20, 20), 2: (10, 10), 3: (40, 20), 4: (30, 20), 5: (40, 40), 6: (54, 55),
              7: (100, 20), 8: (100, 50), 9: (30, 30), 10: (34, 34), 11: (11, 6), 12: (30, 20),
              18: (40, 20), 19: (40, 20), 20: (16, 16), 21: (16, 16), 22: (16, 16), 23: (16, 16),
              24: (16, 16), 25: (48, 56), 26: (16, 16), 27: (100, 14), 28: (24, 24), 29: (24, 24),
              30: (24, 24), 31: (24, 24), 33: (40, 16)}
    for i, (w, h) in option.items():
        plain('/z_TT_Option_%d.png' % i, w, h, 0x505870 + (i * 0x050403))
    strip('/z_TT_Option_13.png', 12, 12, 4, 0xA0A0C0)
    strip('/z_TT_Option_14.png', 80, 16, 5, 0x8090B0)
    strip('/z_TT_Option_15.png', 80, 16, 2, 0x90A0B0)
    strip('/z_TT_Option_16.png', 12, 12, 4, 0xA0B0C0)
    strip('/z_TT_Option_17.png', 60, 14, 2, 0xB0A090)
    strip('/z_TT_Option_32.png', 8, 11, 11, 0xF0F0F0)
    # ImageManager: digit strips hold ten glyphs
    strip('/numl.png', 10, 14, 10, 0xFF4040, vertical=False)
    strip('/nums.png', 7, 9, 10, 0xFFFFFF, vertical=False)
    strip('/numm.png', 8, 12, 10, 0x40FF40, vertical=False)
    strip('/numll.png', 12, 20, 10, 0xFFC040, vertical=False)
    strip('/lvnum.png', 6, 8, 10, 0xFFFFFF, vertical=False)
    strip('/num_yellow.png', 6, 8, 10, 0xFFE040)
    strip('/num_green.png', 6, 8, 10, 0x40E040)
    sizes = {'kx': (28, 28), 'kj': (28, 28), 'yue': (40, 40), 'evasion': (30, 12), 'handy': (40, 20),
             'taskAlert1': (16, 16), 'taskAlert2': (16, 16), 'taskAlert3': (16, 16), 'fontExp': (40, 10),
             'nameFrame': (72, 20), 'valueup': (8, 10), 'valuedown': (8, 10), 'point': (16, 16), 'sun': (40, 40),
             'blood': (90, 40), 'armtou': (48, 56), 'goodstou': (48, 56), 'experience': (60, 14),
             'cloudTop': (96, 40), 'cloudBottom': (192, 64), 'loading': (240, 20), 'attackcount': (60, 20),
             'attackcountl': (30, 30), 'attackcounts': (24, 24), 'headboss': (48, 56), 'headmomo': (48, 56),
             'headhero': (48, 56), 'talkFrame': (120, 34), 'alert': (20, 20), 'screenEffect': (60, 60),
             'hp': (56, 4), 'mp': (54, 4), 'sp': (53, 3), 'shadow': (24, 8), 'down': (10, 8),
             'arm': (48, 32), 'goods': (48, 32)}
    colours = {'hp': 0xE03030, 'mp': 0x3050E0, 'sp': 0xE0C030, 'shadow': 0x202020, 'cloudTop': 0xE0E8F0,
               'cloudBottom': 0xC8D8E8, 'talkFrame': 0x304060, 'loading': 0x40A0E0}
    for name, (w, h) in sizes.items():
        plain('/%s.png' % name, w, h, colours.get(name, 0x708090))
    png('/particle.png', 32, 16, lambda x, y: rgb(0x60E0FF if y < 8 else 0xFF6060))
    for i in range(34):
        plain('/goods/goods%d.png' % i, 24, 24, 0x806040 + i * 0x030507)
    # map select backdrop and tile sheets: 16 px tiles, 4 across and 2 down
    plain('/map7.png', 240, 320, 0x305030)
    for m, base in {0: 0x4A7A3A, 1: 0x7A6A4A, 2: 0x6A5A5A, 8: 0x5A7A4A, 9: 0x3A5A7A, 12: 0xB0A070, 14: 0x3A6A3A}.items():
        tiles = [base, (base + 0x080808) & 0xFFFFFF, 0x505050, 0x806030, 0x304060, 0x605040, 0x706070, 0x407040]
        png('/map%d.png' % m, 64, 32, lambda x, y, t=tiles: rgb(t[(y // 16) * 4 + x // 16]))


# --- sprite packages -------------------------------------------------------------------------

def sprite_package(name, w, h, colour, sets, frames, attack_sets=(), delay=100, effect=False, fixed_box=None):
    """Sheet regions: 0 body, 1 facing marker, 2 reach. Boxes: 0 footprint, 1 body, 2 reach;
    fixed_box replaces all three."""
    mark, reach = 8, 28
    sheet_w, sheet_h = w + mark + reach, max(h, reach)
    body_c, mark_c, reach_c = rgb(colour), rgb(0xFFFFFF), rgb(0xFFE060, 140)

    def fill(x, y):
        if x < w:
            return body_c if y < h else (0, 0, 0, 0)
        if x < w + mark:
            return mark_c if y < mark else (0, 0, 0, 0)
        return reach_c if y < reach else (0, 0, 0, 0)
    png('/%s.png' % name, sheet_w, sheet_h, fill)
    out = [struct.pack('>b', 3), struct.pack('>4h', 0, 0, w, h), struct.pack('>4h', w, 0, mark, mark),
           struct.pack('>4h', w + mark, 0, reach, reach), struct.pack('>b', sets)]
    top = -h // 2 if effect else -h + 6
    for s in range(sets):
        phase = s % 4
        count = frames(s)
        out.append(struct.pack('>b', count))
        marks = {0: (-4, top + 2), 1: (-4, top + h - 10), 2: (-w // 2 + 2, top + h // 2 - 4), 3: (w // 2 - 10, top + h // 2 - 4)}
        reaches = {0: (-14, top - reach + 4), 1: (-14, top + h - 4), 2: (-w // 2 - reach + 4, top + h // 2 - 14),
                   3: (w // 2 - 4, top + h // 2 - 14)}
        for f in range(count):
            parts = [(0, -w // 2, top, 0)]
            mx, my = marks[phase]
            parts.append((1, mx + (2 if f % 2 else 0), my, 0))
            if s in attack_sets:
                parts.append((2, reaches[phase][0], reaches[phase][1], 0))
            out.append(struct.pack('>h', delay(s) if callable(delay) else delay))
            out.append(struct.pack('>b', len(parts)))
            for region, dx, dy, transform in parts:
                out.append(struct.pack('>bhhb', region, dx, dy, transform))
            if fixed_box:
                boxes = [fixed_box] * 3
            elif effect:
                boxes = [(-w // 2, top, w, h)] * 3
            else:
                boxes = [(-12, -8, 24, 12), (-w // 2 - 4, top + 2, w + 8, h - 4), reaches[phase] + (reach, reach)]
            out.append(struct.pack('>b', len(boxes)))
            for box in boxes:
                out.append(struct.pack('>4h', *box))
    full = os.path.join(OUT, name + '.sprite')
    with open(full, 'wb') as f:
        f.write(b''.join(out))


def sprites():
    names = ["hero0", "hero1", "shijiu", "goutouren", "magic", "effect", "conser", "armer", "langAttack1",
             "zhitianshi", "she", "shizijun", "gouxiong", "damodaoshi", "niutouren", "rongyanguai", "momo",
             "down", "switchMap", "screenGoods", "laoli", "xiaoru", "xiaotian", "long", "yanshijuren",
             "yingshennvyao", "shici", "shenjian"]
    bosses = (9, 10, 23, 24, 25)
    effects = (1, 4, 5, 8, 17, 18, 19, 26, 27)
    npcs = (6, 7, 16, 20, 21, 22)
    # Doors and teleporters: a small patch at the foot, so that no arrival point GameWorld sets, nor
    # one step from it in any direction but back into the door, touches it.
    doors = (17, 18)
    hero_attacks = set(range(8, 12)) | set(range(20, 32)) | set(range(36, 40))
    for i, name in enumerate(names):
        if i == 0:
            sprite_package(name, 28, 44, 0x3070E0, 44,
                           lambda s: 42 if 36 <= s < 40 else 8 if 28 <= s < 32 else 4, hero_attacks,
                           delay=lambda s: 50 if 36 <= s < 40 else 100)
        elif i in bosses:
            sprite_package(name, 56, 72, 0x902090, 44, lambda s: 10, set(range(8, 12)) | set(range(20, 28)))
        elif i in effects:
            sprite_package(name, 28, 28, 0xE0A020 + i * 0x000305, 44, lambda s: 10 if i in (1, 5, 26) else 6,
                           effect=True, fixed_box=(-3, -1, 6, 6) if i in doors else None)
        elif i in npcs:
            sprite_package(name, 28, 44, 0x30A040, 44, lambda s: 4)
        else:
            sprite_package(name, 28, 44, 0xC03030 + i * 0x000808, 44, lambda s: 4, set(range(8, 12)))
    for name in ("skyCity", "city", "jiaotang", "armShop", "goodsShop", "screenBuild"):
        sprite_package(name, 64, 48, 0x7080A0, 1, lambda s: 1, effect=True)
    sprite_package('heroArm', 8, 20, 0xA0A0A0, 44, lambda s: 42 if 36 <= s < 40 else 8 if 28 <= s < 32 else 4)
    sprite_package('guangquan', 64, 24, 0x60C0FF, 1, lambda s: 6, effect=True)
    sprite_package('shandian', 40, 100, 0xFFFFA0, 1, lambda s: 8, effect=True)
    for v in range(1, 6):
        plain('/arm%d.png' % v, 44, 28, 0x909090 + v * 0x101010)


# --- maps --------------------------------------------------------------------------------------

SIZES = {0: (40, 42), 1: (45, 43), 2: (15, 27), 3: (15, 22), 4: (15, 22), 5: (15, 21), 6: (20, 27), 8: (18, 27),
         9: (47, 47), 10: (40, 47), 11: (20, 32), 12: (52, 42), 13: (15, 27), 14: (66, 35), 15: (17, 27),
         16: (22, 24), 17: (22, 25), 18: (30, 22), 19: (31, 22), 21: (27, 23), 22: (27, 42), 23: (15, 21),
         24: (32, 21)}
SHARES = {20: 19, 25: 23}


def placed_points():
    """Every position GameWorld places a sprite or the hero at, by level."""
    src = open(os.path.join('src', 'main', 'java', 'unnamed', 'GameWorld.java'), encoding='utf-8').read()
    points = {}
    helpers = {}
    for m in re.finditer(r'private void (spawn\w+)\((?:byte levelId)?\)\s*\{(.*?)\n    \}', src, re.S):
        helpers[m.group(1)] = re.findall(r'new \w+\(game, (\d+), (\d+)', m.group(2))
    level = None
    for line in src.split('\n'):
        c = re.match(r'\s*case (\d+):', line)
        if c:
            level = int(c.group(1))
        for x, y in re.findall(r'new \w+\(game, (\d+), (\d+)', line):
            points.setdefault(level, []).append((int(x), int(y)))
        for x, y in re.findall(r'setPosition\((\d+), (\d+)\)', line):
            points.setdefault(level, []).append((int(x), int(y)))
        h = re.search(r'\b(spawn\w+)\((?:levelId)?\);', line)
        if h and h.group(1) in helpers and level is not None:
            points.setdefault(level, []).extend((int(x), int(y)) for x, y in helpers[h.group(1)])
        d = re.search(r'new Pickup\(game, [^,]+, \d+, \(byte\)\d+, (\d+), (\d+), (\d+)\)', line)
        if d:
            points.setdefault(int(d.group(1)), []).append((int(d.group(2)), int(d.group(3))))
    for start in re.findall(r'case (\d+):\s*target\.setX\((\d+)\);\s*target\.setY\((\d+)\);', src):
        points.setdefault(int(start[0]), []).append((int(start[1]), int(start[2])))
    return points


def maps():
    points = placed_points()
    for level, (cols, rows) in SIZES.items():
        near = points.get(level, []) + [p for k, v in SHARES.items() if v == level for p in points.get(k, [])]
        obstacles = []
        ground, objects = [], []
        for r in range(rows):
            for c in range(cols):
                border = r == 0 or c == 0 or r == rows - 1 or c == cols - 1
                cx, cy = c * 16 + 8, r * 16 + 8
                clear = all(abs(cx - x) > 40 and abs(cy - y) > 40 for x, y in near)
                rock = border or (clear and r % 6 == 3 and c % 7 == 3)
                ground.append(((r + c) % 2) << 2)
                objects.append(2 << 2 if rock else -1)
                if rock:
                    obstacles.append(r * cols + c)
        out = [struct.pack('>bbb', cols, rows, 16)]
        for i in range(rows * cols):
            out.append(struct.pack('>hhh', ground[i], objects[i], -1))
        out.append(struct.pack('>h', len(obstacles)))
        out.extend(struct.pack('>h', o) for o in obstacles)
        with open(os.path.join(OUT, 'map%d.m' % level), 'wb') as f:
            f.write(b''.join(out))


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    images()
    sprites()
    maps()
