#!/usr/bin/env python3
"""Writes the six level maps: assets/sogmw/rpg/def/MapNN.map (the layout MWDefenseMap.loadBaseMap
reads, then the engine's event part), img/MapNN.map_tile.png (one pixel per tile), img/bgNN.png
(flat ground, obstacles marked) and img/tile.png. Run from the project root: python3 tools/make_maps.py"""
import struct, zlib, os
from collections import deque

W, H, TILE = 32, 16, 60
# born -> target, in tiles, the same on every map (Level.bin keeps the same four entrances)
ENTRANCES = [((0, 2), (31, 2)), ((0, 13), (31, 13)), ((0, 5), (31, 10)), ((0, 10), (31, 5))]
# blocked rectangles (x0, y0, x1, y1 inclusive), weather (type, level, wind), ground colour
MAPS = [
    ([(6, 7, 7, 8), (14, 0, 15, 1), (14, 14, 15, 15), (22, 7, 23, 8)], (0, 0, 0), (120, 150, 80)),
    ([(15, 0, 16, 1), (15, 4, 16, 6), (15, 9, 16, 11), (15, 14, 16, 15)], (1, 4, 1), (90, 130, 70)),
    ([(5, 7, 14, 8), (17, 7, 26, 8), (10, 0, 11, 1), (20, 14, 21, 15)], (2, 2, 1), (220, 225, 235)),
    ([(4, 7, 5, 8), (10, 3, 11, 4), (10, 11, 11, 12), (16, 7, 17, 8), (22, 3, 23, 4), (22, 11, 23, 12), (28, 7, 29, 8)], (3, 3, 2), (110, 120, 110)),
    ([(8, 0, 9, 6), (8, 9, 9, 15), (15, 4, 16, 11), (22, 0, 23, 6), (22, 9, 23, 15)], (4, 2, 0), (140, 120, 100)),
    ([(5, 0, 6, 11), (12, 4, 13, 15), (19, 0, 20, 11), (26, 4, 27, 15)], (0, 0, 0), (170, 150, 110)),
]


def png(path, w, h, pixels):
    raw = b''.join(b'\0' + bytes(c for p in pixels[y * w:(y + 1) * w] for c in p) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def utf(s):
    return struct.pack('>H', len(s)) + s.encode()


def reachable(grid, a, b):
    seen, todo = {a}, deque([a])
    while todo:
        x, y = todo.popleft()
        if (x, y) == b:
            return True
        for n in ((x + 1, y), (x - 1, y), (x, y + 1), (x, y - 1)):
            if 0 <= n[0] < W and 0 <= n[1] < H and grid[n[1]][n[0]] == 0 and n not in seen:
                seen.add(n)
                todo.append(n)
    return False


root = 'assets/sogmw/rpg/'
os.makedirs(root + 'def', exist_ok=True)
os.makedirs(root + 'img', exist_ok=True)
png(root + 'img/tile.png', 64, 32, [(255, 255, 255, 24)] * (64 * 32))
for i, (rocks, weather, ground) in enumerate(MAPS):
    grid = [[0] * W for _ in range(H)]
    for x0, y0, x1, y1 in rocks:
        for y in range(y0, y1 + 1):
            for x in range(x0, x1 + 1):
                grid[y][x] = 1
    for a, b in ENTRANCES:
        assert grid[a[1]][a[0]] == 0 and grid[b[1]][b[0]] == 0 and reachable(grid, a, b), (i, a, b)
    name = 'Map%02d' % i
    d = struct.pack('>b', 1) + utf('bg%02d' % i) + utf(name) + struct.pack('>iiiib', TILE, TILE, W, H, 0)
    d += bytes(grid[y][x] for x in range(W) for y in range(H))
    d += struct.pack('>?iii', False, 0, 0, 0)  # no enemies, three empty sprite tables
    d += struct.pack('>ibiii', 1, 0, *weather)  # events: one weather event
    with open(root + 'def/' + name + '.map', 'wb') as f:
        f.write(d)
    png(root + 'img/' + name + '.map_tile.png', W, H,
        [(255, 0, 0, 128) if grid[y][x] else (0, 255, 0, 64) for y in range(H) for x in range(W)])
    png(root + 'img/bg%02d.png' % i, W, H,
        [(70, 70, 70, 255) if grid[y][x] else ground + (255,) for y in range(H) for x in range(W)])
