#!/usr/bin/env python3
"""Writes Tower.bin, Enemy.bin and Level.bin to assets/sogmw/rpg/def/ in the big-endian layouts that
TurretDef.load, Enemys.load and def.Level.load read. Run from the project root: python3 tools/make_defs.py"""
import struct

def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b

def ints(*v):
    return struct.pack('>%di' % len(v), *v)

def table(types, records):
    # int type count, one byte per column type (0 byte, 1 short, 2 int, 3 string), int record count
    return ints(len(types)) + bytes(types) + ints(len(records)) + b''.join(records)

def pairs(p):
    return b''.join(ints(a, b) for a, b in p)

# name(type), anim, bulletType (0 ground, 1 air, 2 both), build, hp[3], att[3], sight[3], delay[3], upgrade[3], slowEff[3], hurtRange[3]
TOWERS = [
    ("Gatling(Machine gun)", "Gatling", 0, 100, (300, 400, 500), ((6, 10), (9, 13), (12, 18)), ((0, 180), (0, 200), (0, 220)), (24, 22, 20), (80, 120, 0), (0, 0, 0), (0, 0, 0)),
    ("Frost(Slowing)", "Frost", 0, 120, (300, 380, 460), ((0, 1), (1, 1), (1, 2)), ((0, 150), (0, 170), (0, 190)), (0, 0, 0), (90, 130, 0), (.3, .4, .5), (50, 60, 70)),
    ("Missile(Rocket)", "Missile", 2, 180, (350, 450, 550), ((25, 35), (28, 38), (32, 44)), ((40, 220), (40, 240), (40, 260)), (60, 60, 60), (140, 200, 0), (0, 0, 0), (40, 45, 50)),
    ("Flame(Incendiary)", "Flame", 0, 150, (400, 500, 600), ((1, 2), (2, 3), (3, 4)), ((0, 120), (0, 130), (0, 140)), (0, 0, 0), (110, 160, 0), (0, 0, 0), (40, 50, 60)),
    ("Radar(Support)", "Radar", 2, 120, (250, 320, 400), ((0, 0), (0, 0), (0, 0)), ((0, 250), (0, 300), (0, 350)), (30, 30, 30), (100, 150, 0), (0, 0, 0), (0, 0, 0)),
    ("Cannon(Artillery)", "Cannon", 0, 200, (450, 550, 650), ((50, 70), (70, 90), (90, 120)), ((60, 240), (60, 260), (60, 280)), (45, 42, 40), (150, 220, 0), (0, 0, 0), (50, 55, 60)),
    ("AntiAir(Flak)", "AntiAir", 1, 150, (300, 400, 500), ((35, 45), (35, 45), (40, 55)), ((0, 260), (0, 280), (0, 300)), (30, 30, 30), (120, 170, 0), (0, 0, 0), (30, 35, 40)),
    ("Tesla(Electric)", "Tesla", 2, 220, (350, 450, 550), ((50, 70), (70, 100), (100, 140)), ((0, 160), (0, 180), (0, 200)), (40, 36, 32), (180, 250, 0), (0, 0, 0), (0, 0, 0)),
    ("EMP(Disruptor)", "EMP", 0, 160, (300, 380, 460), ((0, 0), (0, 0), (0, 0)), ((0, 120), (0, 140), (0, 160)), (60, 55, 50), (120, 170, 0), (.5, .6, .7), (0, 0, 0)),
]

def tower(t):
    name, anim, bullet, build, hp, att, sight, delay, up, slow, hurt = t
    return (utf(name) + utf(name[:name.index('(')]) + bytes([1]) + utf(anim) + ints(bullet, build, *hp) + pairs(att)
            + pairs(sight) + ints(*delay) + ints(*up) + ints(0, 0, 0) + struct.pack('>3f', *slow) + ints(*hurt))

# name, walkType (0 ground, 1 air), hp, money, score, speed (px per tick), att, sight, delay, hurtRange (the same at all 3 levels)
ENEMIES = [
    ("Jeep", 0, 80, 8, 8, 2.0, (3, 5), (0, 140), 30, 0),
    ("Truck", 0, 150, 12, 14, 1.6, (4, 6), (0, 150), 40, 0),
    ("Armored truck", 0, 220, 16, 20, 1.5, (8, 12), (0, 160), 60, 30),
    ("Rocket truck", 0, 260, 20, 24, 1.4, (10, 14), (0, 200), 70, 30),
    ("Light tank", 0, 400, 28, 36, 1.2, (12, 16), (0, 170), 60, 30),
    ("Medium tank", 0, 560, 36, 50, 1.0, (16, 22), (0, 180), 60, 35),
    ("Heavy tank", 0, 900, 60, 80, 0.8, (22, 30), (0, 190), 60, 40),
    ("V3 launcher", 0, 700, 60, 70, 0.8, (60, 80), (0, 300), 300, 80),
    ("Helicopter", 1, 250, 40, 25, 1.6, (8, 12), (0, 200), 60, 30),
    ("Gunship", 1, 350, 50, 32, 1.4, (10, 14), (0, 220), 50, 30),
    ("Fighter", 1, 300, 50, 30, 3.0, (12, 16), (0, 250), 60, 30),
    ("Bomber", 1, 450, 60, 40, 2.4, (20, 30), (0, 150), 60, 60),
]

# lives a leak costs: one, but two for the heavy tank and the V3 launcher
LIVES = {6: 2, 7: 2}

def enemy(i, e):
    name, walk, hp, money, score, speed, att, sight, delay, hurt = e
    # id, name, anim, walkType, bulletType (0: they shoot turrets), hp, byte life, money, score, special, float speed, per level arrays
    return (ints(i) + utf(name) + utf("E%02d" % i) + ints(walk, 0, hp) + bytes([LIVES.get(i, 1)]) + ints(money, score, 0)
            + struct.pack('>f', speed) + pairs([att] * 3) + pairs([sight] * 3) + ints(*[delay] * 3) + ints(*[hurt] * 3))

# name, start money, waves; every map has the same four entrances (LEVELS.md); 20 lives
LEVELS = [("Cairo", 350, 8), ("Singapore", 400, 10), ("Oslo", 400, 10), ("London", 450, 12), ("Reykjavik", 450, 12), ("Sydney", 500, 15)]
BORN = [(0, 2), (0, 13), (0, 5), (0, 10)]
TARGET = [(31, 2), (31, 13), (31, 10), (31, 5)]

def level(i, l):
    name, money, waves = l
    return (utf(name) + utf("Mission %d" % (i + 1)) + ints(money, waves) + utf("Map%02d" % i)
            + ints(*[v for p in BORN + TARGET for v in p]) + ints(0, 20))

root = "assets/sogmw/rpg/def/"
open(root + "Tower.bin", "wb").write(table([3, 3, 0, 3] + [2] * 32, [tower(t) for t in TOWERS]))
open(root + "Enemy.bin", "wb").write(table([2, 3, 3, 2, 2, 2, 0, 2, 2, 2, 2] + [2] * 18, [enemy(i, e) for i, e in enumerate(ENEMIES)]))
open(root + "Level.bin", "wb").write(table([3, 3, 2, 2, 3] + [2] * 18, [level(i, l) for i, l in enumerate(LEVELS)]))
