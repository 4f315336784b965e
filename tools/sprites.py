#!/usr/bin/env python3
"""Placeholder sprites and plain images: flat single-colour rectangles only.

Writes assets/sogmw/rpg/sprite/NAME.bin + NAME.png (file layout: see Playerr's class comment),
the plain images png/*.png and sprite/emp.png.
Usage: python3 tools/sprites.py [NAME ...]      (no NAME: everything)

A sprite is ([frame, ...], [action, ...]). A frame is a string of ';'-separated items (or a list
of the tuples they parse to):
  r X Y W H RRGGBB[AA]   flat rectangle, top-left at X,Y from the anchor (y down)
  a X Y W H              collision area
  b X Y W H RRGGBB[AA]   rectangle and collision area on the same spot (a button)
  @                      the items after it are in screen coordinates (anchor = screen centre)
An action is (frames, ticks per frame[, flags]); flags: 1 collision block, 2 hurt block.
No actions given: action 0 shows frame 0. Frames and actions are numbered from 0 in list order.
To add a sprite: S['NAME'] = lambda: ([...frames...], [...actions...]), then run the script.
"""
import math, os, struct, sys, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'assets', 'sogmw', 'rpg')
CX, CY = 400, 240
S = {}


def parse(frame):
    if not isinstance(frame, str):
        return frame
    out, ox, oy = [], 0, 0
    for item in frame.split(';'):
        p = item.split()
        if p and p[0] == '@':
            ox, oy = CX, CY
        elif p:
            out.append((p[0], int(p[1]) - ox, int(p[2]) - oy, int(p[3]), int(p[4]), p[5] if len(p) > 5 else None))
    return out


def png(path, w, h, rects):
    px = bytearray(w * h * 4)
    for x, y, rw, rh, c in rects:
        rgba = bytes.fromhex(c if len(c) == 8 else c + 'ff')
        for yy in range(y, y + rh):
            px[(yy * w + x) * 4:(yy * w + x + rw) * 4] = rgba * rw
    raw = b''.join(b'\0' + px[r * w * 4:(r + 1) * w * 4] for r in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(bytes(raw), 9)) + chunk(b'IEND', b''))


def pot(n):
    p = 8
    while p < n:
        p *= 2
    return p


def pack(sizes):
    """Shelf packing with a 1 px transparent border round each piece; power-of-two atlas."""
    W = pot(max(w for w, h in sizes) + 2)
    while True:
        pos, x, y, row = {}, 0, 0, 0
        for i in sorted(range(len(sizes)), key=lambda i: -sizes[i][1]):
            w, h = sizes[i]
            if x + w + 2 > W:
                x, y, row = 0, y + row, 0
            pos[i] = (x + 1, y + 1)
            x, row = x + w + 2, max(row, h + 2)
        if pot(y + row) <= W:
            return pos, W, pot(y + row)
        W *= 2


def write(name, frames, actions):
    mods, index, fr = [], {}, []
    for items in map(parse, frames):
        pieces, areas = [], []
        for k, x, y, w, h, c in items:
            if k in 'rb':
                if (w, h, c) not in index:
                    index[w, h, c] = len(mods)
                    mods.append((w, h, c))
                pieces.append((index[w, h, c], x, y))
            if k in 'ab':
                areas.append((x, y, w, h))
        fr.append((pieces, areas))
    pos, W, H = pack([(w, h) for w, h, c in mods] or [(1, 1)])
    png(os.path.join(ROOT, 'sprite', name + '.png'), W, H, [pos[i] + m for i, m in enumerate(mods)])
    tex = (name + '.png').encode()
    out = struct.pack('>H', len(tex)) + tex + struct.pack('>h', len(mods))
    out += b''.join(struct.pack('>4h', *pos[i], w, h) for i, (w, h, c) in enumerate(mods))
    out += struct.pack('>h', len(fr))
    for pieces, areas in fr:
        out += struct.pack('>h', len(pieces)) + b''.join(struct.pack('>3h', *p) for p in pieces)
        out += struct.pack('>h', len(areas)) + b''.join(struct.pack('>4h', *a) for a in areas)
    actions = actions or [([0], 1)]
    out += struct.pack('>h', len(actions))
    for a in actions:
        out += struct.pack('>bh', a[2] if len(a) > 2 else 0, len(a[0])) + b''.join(struct.pack('>2h', f, a[1]) for f in a[0])
    with open(os.path.join(ROOT, 'sprite', name + '.bin'), 'wb') as f:
        f.write(out)


# ---------------------------------------------------------------- helpers for the definitions
def shade(c, k):
    """Lighter (k > 0) or darker (k < 0) colour; the alpha is kept."""
    return ''.join('%02x' % int(v + ((255 - v) if k > 0 else v) * k) for v in bytes.fromhex(c[:6])) + c[6:]


def sq(x, y, s, c, k='r'):
    return (k, x - s // 2, y - s // 2, s, s, c)


def box(x, y, w, h, c, t=2):
    """Hollow rectangle: four flat bars."""
    return [('r', x, y, w, t, c), ('r', x, y + h - t, w, t, c), ('r', x, y, t, h, c), ('r', x + w - t, y, t, h, c)]


def polar(f, d):
    """Point d away in facing f (0 = up, clockwise, 15 degrees a step)."""
    a = math.radians(f * 15)
    return round(d * math.sin(a)), round(-d * math.cos(a))


def grow(sizes, c, ticks=2, n=1):
    """Once-played effect: centred squares of the given sizes; n actions using them."""
    return [[sq(0, 0, s, c)] for s in sizes], [(list(range(len(sizes))), ticks)] * n


DIRS = [(0, 1), (0, -1), (-1, 0), (1, 0)]  # direct 0 down, 1 up, 2 left, 3 right


def vehicle(w, l, d, c, front=True):
    """Body w wide and l long heading to direct d, with a lighter band at its front."""
    dx, dy = DIRS[d]
    W, H = (w, l) if dx == 0 else (l, w)
    out = [('r', -W // 2, -H // 2, W, H, c)]
    if front:
        out.append(('r', -W // 2 if dx == 0 else (W // 2 - 5 if dx > 0 else -W // 2),
                    -H // 2 if dy == 0 else (H // 2 - 5 if dy > 0 else -H // 2), W if dx == 0 else 5, H if dy == 0 else 5, shade(c, .5)))
    return out


# ---------------------------------------------------------------- colours
TOWERS = [('Gatling', 'a0a040', [1, 2, 4]), ('Frost', '60c0e0', [1, 2, 2]), ('Missile', 'a06030', [3, 3, 4]),
          ('Flame', 'e06020', [1, 2, 2]), ('Radar', '40a080', None), ('Cannon', '707088', [1, 2, 4]),
          ('AntiAir', '508030', [1, 2, 4]), ('Tesla', '8060e0', None), ('EMP', '3060c0', None)]
ENEMY = ['c0b060', 'a08050', '907060', '806070', '607040', '506050', '405840', '805080',
         '5080b0', '4070a0', '9090a8', '707090']
GROUND = [(20, 32), (24, 40), (24, 40), (24, 40), (32, 44), (32, 44), (32, 44), (28, 52)]
BTN, PANEL, DARK = '3a5a8a', '182030e0', '10161ec0'


def screen(*rows):
    """A frame in screen coordinates."""
    return '@;' + ';'.join(rows)


# ---------------------------------------------------------------- UI sprites
S['UI_Loading'] = lambda: ([
    screen('r 0 440 800 16 404850'),                               # 0 bar track
    screen('r 0 440 800 16 40c060'),                               # 1 bar fill
    screen('r 0 0 800 480 1c2430', 'a 0 440 800 16', 'b 150 70 500 70 2a3444', 'b 50 310 700 70 2a3444'),  # 2 back: track, city, tip
    'r -4 -14 8 28 e0ffe0'], None)                                 # 3 bar head

TURRET_UI = ['e04040', '40c0e0', 'c08040']                         # laser, EMP bomber, bomber


def ui_turret():
    slots = ';'.join('b %d 396 72 60 44546a' % (130 + i * 90) for i in range(6))
    labels = ';'.join('b %d 458 72 20 1e2530' % (130 + i * 90) for i in range(6))
    icon = lambda c, s=48: 'r -%d -%d %d %d %s' % (s // 2, s // 2, s, s, c)
    f = [screen('r 0 390 800 90 2a3340e0', slots, labels, 'b 690 400 50 40 8a6a3a', 'a 690 440 50 40',
                'a 742 96 52 52', 'a 742 154 52 52', 'a 742 212 52 52'),  # 0 build bar
         screen('r 736 40 64 230 ' + DARK), screen('r 690 440 50 40 b08a4a'), '']  # 1 side strip, 2 show tab, 3
    f += [icon(c, 56) for n, c, m in TOWERS]                        # 4..12 towers
    f += [icon('505050', 56) + ';' + icon(c, 16) for n, c, m in TOWERS]  # 13..21 greyed
    f += [icon(c, 52) for c in TURRET_UI] + ['', '', '']            # 22..24 stopwatches, 25..27
    f += [icon('3070c0') + ';' + screen('a 745 45 48 48', 'a 10 420 50 50', 'a 70 420 50 50', 'a 10 0 150 20',
          'a 640 0 150 20', 'a 10 290 48 48', 'a 700 280 100 110', 'a 300 0 200 20', 'a 480 0 160 20',
          'a 0 0 1 1', 'a 10 50 48 48', 'a 10 110 48 48', 'a 10 170 48 48', 'a 10 230 48 48'),  # 28 speed 1x
          icon('5080d0'), icon('70a0f0')]                           # 29 2x, 30 4x
    f += ['b -30 -30 60 60 40c040', 'b -30 -30 60 60 606060', 'b -30 -30 60 60 e0c040',
          'b -30 -30 60 60 e07020', 'b -30 -30 60 60 4090e0']       # 31 upgrade .. 35 repair
    f += [icon('c0c040'),                                          # 36 screenshot
          'r 0 -72 220 144 202a38e0;' + screen('a 590 276 50 50', 'a 590 333 80 20', 'a 670 272 120 100'),  # 37 info
          icon('8060c0'), icon('6040a0'), '', icon('c05050'), icon('30a060'), icon('a0a0a0'),  # 38..43
          screen('r 0 238 800 4 ff404080', 'r 398 0 4 480 ff404080', 'r 380 220 40 40 ff404040'),  # 44 laser aim
          icon('202020c0', 24), icon('4090e0'), icon('40c040')]      # 45 lock, 46 repair all, 47 upgrade all
    return f, None


S['UI_Turret'] = ui_turret
S['UI_Menu'] = lambda: ([screen('r 250 60 300 360 ' + PANEL, *('a 280 %d 240 44' % (80 + i * 56) for i in range(6))),
                         'r -120 -22 240 44 ' + BTN, 'r -120 -22 240 44 6a8aca'], None)
S['UI_Icon'] = lambda: (['r -245 -24 240 240 000000a0;a -190 -20 130 32']
                        + ['r -240 -20 40 40 ' + c for c in ENEMY] + ['', '']
                        + ['r -20 -20 40 40 ' + c for c in ENEMY], None)
S['UI_Num'] = lambda: (['r -10 -18 20 36 ' + shade('808080', i / 12) for i in range(10)]
                       + ['r -8 -3 16 6 ffffff', ''], None)
S['UI_MedalInfo'] = lambda: ([screen('r 200 80 400 320 ' + PANEL, 'a 220 95 360 40', 'b 350 140 100 100 ffffff20',
                                     'a 230 250 340 90', 'a 320 350 160 40'), 'r -80 -20 160 40 3a7a3a'], None)
S['UI_Vic'] = lambda: ([screen('r 150 40 500 400 ' + PANEL, 'a 250 50 300 40', 'b 180 100 440 220 00000060',
                               'a 330 380 140 44', 'a 180 330 80 30', 'a 270 335 250 20', 'a 540 330 40 40',
                               'a 590 330 40 40'),
                        box(-125, -10, 250, 20, '808080'), 'r -20 -20 40 40 e0c040', 'r -20 -20 40 40 4080e0',
                        'r -70 -22 140 44 3a7a3a', 'r -70 -22 140 44 5aaa5a'], None)
TUT = ['200 200 400 40', '200 330 400 40', '200 150 400 40', '100 250 400 40']
S['UI_Tutorial'] = lambda: ([screen('b %s ffffff30' % t) for t in TUT]
                            + [screen(*('b %s 200 24 ffffff30' % p for p in
                                        ['560 57', '-130 390', '125 433', '-60 24', '640 24', '300 72']))]
                            + [screen('b 20 400 120 50 4060a0', 'a 660 400 120 50', 'b 300 20 200 50 00000060'),
                               screen('r 660 400 120 50 40a060')], None)
S['UI_TurretLevel'] = lambda: ([[sq(14 + 8 * k, 16, 6, 'ffd700') for k in range(n)] for n in (1, 2, 3)], None)
for a in range(9):
    for b in range(3):
        S['UI_Medal_%d_%d' % (a, b)] = (lambda a, b: lambda: ([[sq(0, 0, 48, ['cd7f32', 'c0c0c0', 'ffd700'][b]),
                                                               sq(0, 0, 20, ENEMY[a])]], None))(a, b)
S['Promote'] = lambda: ([
    screen('r 100 40 600 400 203040f0', 'a 120 90 560 330', 'b 650 45 44 44 c04040', 'a 120 45 300 40'),
    screen('r 200 20 400 440 203040f0', 'a 220 70 360 360', 'b 550 25 44 44 c04040', 'a 220 25 300 40'),
    screen('r 150 30 500 420 203040f0', 'a 170 80 460 200', 'b 600 35 44 44 c04040', 'a 170 290 460 30',
           'b 170 390 140 44 3a7a3a', 'b 330 390 140 44 ' + BTN, 'b 490 390 140 44 7a3a3a', 'a 170 35 300 40'),
    'r -170 2 340 86 2a3a50;a -162 9 72 72;a -80 10 200 24;a -80 38 200 40;a 0 0 1 1;a 80 60 80 24',
    'r -270 2 540 86 2a3a50;a -262 9 72 72;a -180 10 300 24;a -180 38 300 40;a 0 0 1 1;a 160 30 90 30',
    screen('b 740 10 50 50 c04040'), screen('b 740 10 50 50 c04040'),
    screen('r 200 80 400 320 203040f0', 'a 220 130 360 160', 'b 550 85 44 44 c04040', 'a 220 300 360 30',
           'b 230 340 150 44 3a7a3a', 'a 220 85 300 40', 'b 420 340 150 44 7a3a3a'),
    'r -75 -22 150 44 ffffff60', 'r -70 -22 140 44 ffff0060',
    'r -220 2 440 86 2a3a50;a -212 9 72 72;a -130 10 250 24;a -130 38 250 40;a 0 0 1 1;a 130 30 80 30',
    'r -24 -24 48 48 e09040', 'r -28 -28 56 56 f0b060'], [([11], 1)] * 4 + [([12], 1)])

# ---------------------------------------------------------------- game-world sprites
S['HP'] = lambda: ([box(-13, -3, 27, 7, '000000', 1), 'r -12 -2 25 2 40a0ff', 'r -12 -2 25 5 30d030'], None)
S['Aim'] = lambda: ([box(-24, -24, 48, 48, 'ff3030', 3), box(-20, -20, 40, 40, 'ff3030', 3)], [([0, 1], 4)])
S['ArrowGo'] = lambda: ([vehicle(8, 24, d, 'e0e040') for d in range(4)], [([d], 1) for d in range(4)])
S['Weather'] = lambda: ([[sq(0, 0, s, 'ffffffc0')] for s in (6, 10, 14)]      # 0..2 fog / snow
                        + ['r -1 -8 2 16 a0c0ffc0', 'r -3 -1 6 2 a0c0ffc0', 'r -5 -2 10 3 a0c0ffa0']  # 3 drop, 4..5 splash
                        + [''] * 4 + [[sq(0, 0, s, 'e0e0e060')] for s in (20, 28, 36)],  # 10..12 steam
                        [([3], 1), ([3, 4, 5], 1)])
S['BomberLine'] = lambda: ([[('r', -400 + 250 * i, -30, 250, 60, 'ff303030') for i in range(10)],
                            'r -20 -30 40 60 ff303090'], None)
S['Bomber'] = lambda: (['r -50 -12 100 24 506070;r -10 -60 28 120 506070;r 40 -12 10 24 8090a0;a -4 8 8 8'], None)
S['Shadow'] = lambda: ([[('r', -20, -18, 48, 44, '00000060')]]
                       + [vehicle(w, l, 3, '00000060', False) for w, l in GROUND]
                       + [vehicle(w, l, 0, '00000060', False) for w, l in GROUND], None)
S['Smoke'] = lambda: ([[sq(0, -k * 4, 8 + 4 * k, '808080a0')] for k in range(3)], [([0, 1, 2], 4)])
S['Flame'] = lambda: ([[sq(0, 0, s, c)] for s, c in ((8, 'ff6020'), (10, 'ffa020'), (12, 'ff4010'))], [([0, 1, 2], 3)])
S['SHIELD'] = lambda: ([[sq(0, 0, 56, '60a0ff30')], [sq(0, 0, 56, '80c0ff90')]], [([0], 1), ([1, 0, 1], 2)])
S['Pickable'] = lambda: ([[sq(0, 0, 20, c)] for c in ('ffd700', 'ff4060', '4090e0', 'c08040', '40c040')],
                         [([k], 1) for k in range(5)])


def bullet():
    f = [[sq(0, 0, 4, 'ffffff')]]                                                   # 0
    f += [[('r', -3, -8, 6, 16, shade('ff8040', k * .3))] for k in range(3)]       # 1..3 missile
    f += [[sq(0, 0, 6, 'ffff80')], [('r', -2, -4, 4, 8, 'ffffa0')]]                 # 4 shell, 5 anti-air
    f += [[sq(0, 0, s, '60e0ff')] for s in (12, 16, 20)]                            # 6..8 EMP spark
    f += ['r -16 -4 32 8 ff3030', 'r -16 -3 32 6 a0c0ff', 'r -16 -4 32 8 a0c0ff', 'r -16 -5 32 10 c0e0ff']  # 9 laser, 10..12 arcs
    f += [[sq(0, 0, 10, '404040')], [sq(0, 0, 8, '404040')], [sq(0, 0, 10, '40e0ff')], 'r -30 -30 60 60 ff303080']
    f += [[('r', -4, -10 - 20 * k, 8, 20, 'e0e0e0')] for k in range(8)]  # 13 bomb, 14 E11 bomb, 15 EMP bomb, 16 space laser, 17..24 V3 rising
    a = [([0], 1), ([1], 1), ([2], 1), ([3], 1), ([4], 1), ([5], 1), ([6, 7, 8], 2), ([9] * 3, 2)]  # 0..7
    a += [([1], 1), ([10] * 3, 2), ([11] * 3, 2), ([12] * 3, 2)] + [(list(range(17, 25)), 3)] * 4  # 8..15
    a += [(list(range(24, 16, -1)), 3), ([0], 1), ([1], 1), ([0], 1)]                     # 16 V3 strike..19
    a += [([13] * 10, 3), ([14] * 10, 3), ([15] * 10, 3), ([16], 1)]                    # 20..23
    return f, a


S['Bullet'] = bullet
S['AntiAirFlame'] = lambda: ([[sq(0, 0, 12, 'ffe080')], [sq(0, 0, 8, 'ffc060')]], [([0, 1], 2)] * 24)
S['Explo_bullet'] = lambda: grow((6, 9, 12), 'ffe060', 2, 4)
S['Explo_cannon'] = lambda: ([[sq(0, 0, s, 'ff9030')] for s in (10, 20, 30)] + [[sq(0, 0, s, 'fff0a0')] for s in (8, 12)],
                             [([0, 1, 2], 3), ([3, 4], 2)])
S['Explo_emp'] = lambda: grow((20, 40, 60, 80), '60e0ff80', 3)
S['Explo_v3'] = lambda: grow((20, 40, 60, 80, 90), 'ff8020', 3)
S['Explo_vehicle'] = lambda: grow((16, 28, 40, 48), 'ff6020', 3)


def turret(col, muzzles, lv):
    s, c = 44 + 4 * lv, shade(col, lv * .25)
    base = [sq(0, 0, s, c)]
    if muzzles is None:                                             # fixed: 0 idle, 1 attack
        top = [('a', -3, -s // 2 - 3, 6, 6, None)] if col == '8060e0' else []
        return [base + [sq(0, 0, s // 2, shade(c, -.4))] + top, base + [sq(0, 0, s // 2, 'ffffff')] + top], [([0], 1), ([1], 6)]
    f = []
    for fire in (0, 1):                                             # 0..23 idle, 24..47 attack, per facing
        for k in range(24):
            bx, by = polar(k, s // 2)
            tx, ty = polar(k, s // 2 + 8)
            px, py = polar(k + 6, 8)
            n = muzzles[lv]
            items = base + [sq(bx, by, 12, shade(c, -.5))]
            items += [sq(round(tx + px * (m - (n - 1) / 2)), round(ty + py * (m - (n - 1) / 2)), 6, None, 'a') for m in range(n)]
            f.append(items + ([sq(tx, ty, 10, 'ffe060')] if fire else []))
    a = [([k], 1) for k in range(24)] + [([24 + k], 4) for k in range(24)]
    if col == '707088':                                             # Cannon: 48..71 muzzle flash
        f.append([sq(0, 0, 16, 'fff0a0')])
        a += [([48], 1)] * 24
    return f, a


for name, col, muzzles in TOWERS:
    for lv in range(3):
        S['%s_%d' % (name, lv)] = (lambda c, m, l: lambda: turret(c, m, l))(col, muzzles, lv)


def enemy(i):
    c = ENEMY[i]
    if i >= 8:                                                      # aircraft
        big = i >= 10
        body = lambda d, c, k: (vehicle(14 if big else 18, 48 if big else 36, d, c)
                                + vehicle(12 if big else 4, 60 if big else 44, 3 if d < 2 else 0, shade(c, k), False)
                                + [sq(round((m - 1.5) * 10 * abs(DIRS[d][1])), round((m - 1.5) * 10 * abs(DIRS[d][0])), 8, None, 'a') for m in range(4)])
        f = [body(d, c, 0) for d in range(4)] + [body(d, '404040', 0) for d in range(4)] + [body(d, c, .4) for d in range(4)]
        f += [[sq(0, 0, s, '202020')] for s in (6, 7, 8, 9, 10)]      # 12..16 damage decals
        return f, [([d, 8 + d], 3) for d in range(4)] + [([4 + d], 1) for d in range(4)]
    w, l = GROUND[i]
    if i == 7:                                                      # V3 launcher: 27..30 after launch
        pt = lambda d: [sq(DIRS[d][0] * l // 4, DIRS[d][1] * l // 4, 4, None, 'a')]
        f = [vehicle(w, l, d, c) + pt(d) for d in range(4)] + [vehicle(w, l, d, shade(c, .3)) + pt(d) for d in range(4)]
        return f, [([d], 1) for d in range(4)] + [([0], 1)] * 23 + [([4 + d], 1) for d in range(4)]
    f = [vehicle(w, l, d, c) + [sq(0, 0, 4, None, 'a')] for d in range(4)]
    for k in range(24):                                             # 4..27 turret per facing, anchor = mount
        f.append([sq(0, 0, w // 2, shade(c, -.4)), sq(*polar(k, w // 4 + 3), 6, shade(c, -.6)), sq(*polar(k, w // 4 + 8), 4, None, 'a')])
    f.append([sq(0, 0, 10, 'fff0a0')])                              # 28: muzzle flash (actions 28..51, one per facing)
    return f, [([d], 1) for d in range(4)] + [([4 + k], 1) for k in range(24)] + [([28], 1)] * 24


for i in range(12):
    S['E%02d' % i] = (lambda i: lambda: enemy(i))(i)

# ---------------------------------------------------------------- menu screen (MWDefenseCover)
def ui_cover():
    back = 'r 0 0 800 480 1c2430'
    menu = screen(back, *('b 300 %d 200 44 %s' % (130 + i * 54, BTN) for i in range(6)), 'a 200 40 400 70')
    levels = ['b %d %d 220 80 %s' % (40 + i % 3 * 250, 30 + i // 3 * 100, BTN) for i in range(6)]
    choices = ['b %d %d 150 40 %s' % (40 + i % 3 * 160, 230 + i // 3 * 55, '44546a') for i in range(6)]
    slots = ['b %d 345 110 50 %s' % (40 + i * 120, '44546a') for i in range(6)]
    select = screen(back, *levels, *choices, *slots, 'b 600 230 160 60 40804a', 'b 600 410 160 50 ' + BTN, 'a 600 300 160 40')
    items = ['b %d %d 255 34 %s' % (10 + i % 3 * 262, 10 + i // 3 * 38, '2a3a58') for i in range(33)]
    shop = screen(back, *items, 'b 620 436 170 40 ' + BTN, 'a 20 436 300 40')
    records = screen(back, 'b 50 40 700 340 202a38', 'b 320 400 160 50 ' + BTN)
    return [menu, select, shop, records], None


S['UI_Cover'] = ui_cover

# ---------------------------------------------------------------- plain images (name, w, h, rectangles)
IMAGES = [('png/wheel.png', 16, 16, [(2, 2, 12, 12, '303030c0')]), ('png/wheel1.png', 16, 16, [(3, 3, 10, 10, '303030c0')]),
          ('png/crater.png', 32, 32, [(0, 0, 32, 32, '3a3020a0')]), ('png/crater1.png', 64, 64, [(0, 0, 64, 64, '3a3020a0')]),
          ('png/v3.png', 64, 64, [(0, 0, 64, 64, '3a3020c0')]), ('png/wrench.png', 32, 32, [(4, 4, 24, 24, 'e0e040')]),
          ('png/range.png', 64, 64, [(x, y, w, h, 'ffffffc0') for k, x, y, w, h, c in box(0, 0, 64, 64, '')]),
          ('sprite/emp.png', 64, 64, [(0, 0, 64, 64, '40e0ff50')])]
IMAGES += [('png/radarLine%d.png' % i, 16, 2, [(0, 0, 16, 2, 'ffffff%02x' % (96 + 20 * i))]) for i in range(8)]

if __name__ == '__main__':
    names = sys.argv[1:]
    for d in ('sprite', 'png'):
        os.makedirs(os.path.join(ROOT, d), exist_ok=True)
    for name in names or sorted(S):
        write(name, *S[name]()) if name in S else None
    for path, w, h, rects in IMAGES:
        if not names or path.split('/')[-1][:-4] in names:
            png(os.path.join(ROOT, path), w, h, rects)
