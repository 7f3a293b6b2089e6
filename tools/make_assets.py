#!/usr/bin/python3
"""Regenerates the binary placeholder assets and resources of the app.

Run from the repository root with Debian's Python (it has PIL):
    apt-get install -y python3-pil fonts-dejavu-core
    /usr/bin/python3 tools/make_assets.py

Writes src/main/assets/images/**, src/main/assets/fonts/*.ttf, src/main/res/drawable/icon.png and
src/main/res/raw/*.wav. Everything under src/main/assets/images is rebuilt from scratch. The text
files (config.csv, layouts, values) are kept by hand and are not touched. The output is the same
on every run.
"""
import colorsys
import math
import os
import shutil
import struct
import wave

from PIL import Image, ImageDraw, ImageFont

ROOT = os.path.abspath(os.path.join(os.path.dirname(__file__), ".."))
RES = os.path.join(ROOT, "src", "main", "res")
ASSETS = os.path.join(ROOT, "src", "main", "assets")
IMAGES = os.path.join(ASSETS, "images")

DECK = "faeryforest"          # config.csv: deckname
CARDS = 16                    # config.csv: numtotalcards
# folders of square text pages under images/pdf/, with the title drawn on them
INTRO = "1000_introduction"
MORE_INFO = ["6100_moreinfo", "6200_moreinfo", "6300_moreinfo", "6400_moreinfo", "6500_moreinfo"]
ABOUT = "2300_about_faeryforest"  # config.csv: aboutpdfdir
PAGE_FOLDERS = [(INTRO, "Introduction")] + [(f, "Info %d" % (i + 1)) for i, f in enumerate(MORE_INFO)] \
    + [(ABOUT, "About")]

# images/other/<name>.png and <name>lit.png: wide 3:1 buttons and square icons, with their word
WIDE_BUTTONS = [("btnbegin", "Begin"), ("btnbrowse", "Browse"), ("btnloadreading", "Load"),
                ("btnmoreinfo", "More Info")] \
    + [("btnmoreinfosub%d" % i, "Info %d" % i) for i in range(1, 12)] \
    + [("btndonesave", "Done"), ("btncancelsave", "Cancel"), ("btnsendemail", "Send"),
       ("btncancelemail", "Cancel"), ("btnweblink", ""), ("btnspread", "")]
ICONS = [("btnreturn", "Return"), ("btngoback", "Back"), ("btngoforward", "Next"), ("btnzoom", "Zoom"),
         ("btnflip", "Flip"), ("btnom", "Om"), ("btnsave", "Save"), ("btnemail", "Email"),
         ("btnsound", "Sound"), ("btncontactpicker", "Pick")]
# two-state images whose second name is not <name>lit: (first, word), (second, word); the second
# (off) state is grey
TOGGLES = [(("btnintroon", "Intro On"), ("btnintrooff", "Intro Off")),
           (("btnsound", "Sound"), ("btnsoundoff", "Muted"))]
SPREADS = ["1", "2", "3", "3b", "4", "4b", "4c", "5", "5b", "5c", "6", "6b", "7", "7b",
           "8", "9", "10", "11", "12", "12b", "13", "14"]
MEANING_SETS = [("3000_cardmeanings", "Meaning"), ("3100_cardmeanings_ally", "Ally"),
                ("3200_cardmeanings_challenger", "Challenger")]
PAGES = 3
LONG = 7      # card 1's default meanings and the first more-info folder: enough pages to move the 5-slot window

# fonts/<name>.ttf that the Java code opens, and the local font copied for each
FONT_SOURCE = "/usr/share/fonts/truetype/dejavu/DejaVuSerif-Bold.ttf"
FONT_NAMES = ["lora_bold"]

WHITE = (255, 255, 255)
INK = (20, 20, 20)


def font(size):
    return ImageFont.truetype(FONT_SOURCE, size)


def hue(h, s=0.65, v=0.85):
    return tuple(int(round(c * 255)) for c in colorsys.hsv_to_rgb(h % 1.0, s, v))


def card_hue(n):
    return (n - 1) / float(CARDS)


def path(*parts):
    p = os.path.join(*parts)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    return p


def text_centre(draw, box, text, size, fill):
    """Draws text centred in box, shrinking the font until it fits."""
    x0, y0, x1, y1 = box
    while True:
        f = font(size)
        l, t, r, b = draw.textbbox((0, 0), text, font=f)
        if (r - l <= (x1 - x0) - 6 and b - t <= (y1 - y0) - 4) or size <= 8:
            break
        size -= 1
    draw.text(((x0 + x1 - (r - l)) / 2 - l, (y0 + y1 - (b - t)) / 2 - t), text, font=f, fill=fill)


def block(size, back, fill, text=None, text_fill=INK, inset=None, radius=None, text_size=None):
    """A rounded block of colour fill on a background back, with optional centred text."""
    w, h = size
    mode = "RGBA" if len(back) == 4 else "RGB"
    img = Image.new(mode, size, back)
    d = ImageDraw.Draw(img)
    inset = inset if inset is not None else max(2, min(w, h) // 10)
    box = (inset, inset, w - 1 - inset, h - 1 - inset)
    d.rounded_rectangle(box, radius=radius if radius is not None else min(w, h) // 8, fill=fill)
    if text:
        text_centre(d, box, text, text_size or (h - 2 * inset) // 2, text_fill)
    return img


def save(img, *parts):
    p = path(*parts)
    if p.endswith(".jpg"):
        img.convert("RGB").save(p, "JPEG", quality=85)
    else:
        img.save(p, "PNG", optimize=True)


def card_art(n):
    """A card face: a block of the card's own hue on a dark ground, number in white."""
    return block((128, 192), (24, 24, 24), hue(card_hue(n)), str(n), WHITE, inset=8, text_size=56)


def page(title, line2, colour, tint):
    """A square text page: light tinted ground, a coloured band with the title, dark text."""
    img = Image.new("RGB", (256, 256), tint)
    d = ImageDraw.Draw(img)
    d.rounded_rectangle((16, 16, 239, 96), radius=12, fill=colour)
    text_centre(d, (16, 16, 239, 96), title, 30, WHITE)
    text_centre(d, (16, 120, 239, 200), line2, 26, INK)
    return img


def name_label(n, v):
    img = Image.new("RGBA", (128, 128), (0, 0, 0, 0))
    d = ImageDraw.Draw(img)
    d.rounded_rectangle((4, 44, 123, 83), radius=10, fill=hue(card_hue(n), 0.6, v))
    text_centre(d, (4, 44, 123, 83), "Card %d" % n, 24, WHITE)
    return img


def button(name, word, h, size=(192, 64)):
    """Normal state: dark fill, white word. Lit state (<name>lit.png): light fill, dark word."""
    text = min(size[1] // 2, 28)
    save(block(size, (0, 0, 0, 0), hue(h, 0.7, 0.45), word, WHITE, inset=3, text_size=text),
         IMAGES, "other", name + ".png")
    save(block(size, (0, 0, 0, 0), hue(h, 0.35, 1.0), word, INK, inset=3, text_size=text),
         IMAGES, "other", name + "lit.png")


def make_images():
    shutil.rmtree(IMAGES, ignore_errors=True)
    other = os.path.join(IMAGES, "other")

    # screen backgrounds (portrait 2:3), each its own colour, title at the top
    for name, title, colour in [("mainmenu.jpg", "Main Menu", (30, 70, 40)),
                                ("moreinfo.jpg", "More Info", (40, 50, 90)),
                                ("moreinfosub.jpg", "Info Page", (70, 40, 80)),
                                ("introduction.jpg", "Introduction", (90, 60, 30))]:
        img = Image.new("RGB", (128, 192), colour)
        text_centre(ImageDraw.Draw(img), (0, 4, 127, 30), title, 16, WHITE)
        save(img, other, name)
    save(block((128, 192), (200, 170, 60), (20, 90, 50), inset=10), other, "cardback.jpg")
    save(block((128, 192), (60, 40, 25), (110, 80, 50), inset=6), other, "tableforzoom.png")
    save(block((48, 48), (0, 0, 0, 0), (200, 30, 30), "X", WHITE, inset=3, text_size=28),
         other, "delete.png")

    # buttons: each its own hue; the lit state is lighter with dark text
    for i, (name, word) in enumerate(WIDE_BUTTONS):
        button(name, word, i / float(len(WIDE_BUTTONS)))
    for i, (name, word) in enumerate(ICONS):
        button(name, word, i / float(len(ICONS)) + 0.03, size=(96, 96))
    for i, ((first, word1), (second, word2)) in enumerate(TOGGLES):
        size = (96, 96) if first in dict(ICONS) else (192, 64)
        text = min(size[1] // 2, 28)
        if first not in dict(ICONS):  # an icon's first image is made above
            save(block(size, (0, 0, 0, 0), hue(0.3 + 0.4 * i, 0.7, 0.5), word1, WHITE, inset=3, text_size=text),
                 other, first + ".png")
        save(block(size, (0, 0, 0, 0), (90, 90, 90), word2, (230, 230, 230), inset=3, text_size=text),
             other, second + ".png")

    # spread graphics: a strip of (cards + 1) frames, each 2:1; frame k shows the first k card
    # places filled (the reading screen shows one frame, the saved-readings list the whole strip)
    for i, sid in enumerate(SPREADS):
        cards = int(sid.rstrip("bc"))
        fw, fh = 96, 48
        img = Image.new("RGB", (fw * (cards + 1), fh), hue(i / float(len(SPREADS)), 0.25, 0.95))
        d = ImageDraw.Draw(img)
        rows = 1 if cards <= 7 else 2
        per_row = -(-cards // rows)
        sw, sh = (fw - 8) // per_row, (fh - 8) // rows
        for k in range(cards + 1):
            for c in range(cards):
                x = k * fw + 4 + (c % per_row) * sw
                y = 4 + (c // per_row) * sh
                box = (x + 1, y + 1, x + sw - 2, y + sh - 2)
                if c < k:
                    d.rectangle(box, fill=hue(i / float(len(SPREADS)), 0.8, 0.45))
                else:
                    d.rectangle(box, outline=hue(i / float(len(SPREADS)), 0.8, 0.45))
        save(img, other, "table_normal_reading_%s.png" % sid)

    # about screen: backdrop, and the overlay strip (shown screenWidth x 0.3 screenWidth)
    img = Image.new("RGB", (128, 192), (25, 55, 75))
    text_centre(ImageDraw.Draw(img), (0, 4, 127, 30), "About", 16, WHITE)
    save(img, IMAGES, "about", "infoview_main.jpg")
    save(block((200, 60), (240, 240, 230), (60, 90, 140), "About", WHITE, inset=6, text_size=28),
         IMAGES, "about", "infoview_hayhouse.jpg")

    # deck: table background, card faces (.jpg for the card view, .png for the meaning pages)
    save(block((128, 192), (15, 50, 30), (35, 85, 50), inset=6), IMAGES, "backgrounds", DECK + "-back.png")
    for n in range(1, CARDS + 1):
        save(card_art(n), IMAGES, "backgrounds", "%s-%d.jpg" % (DECK, n))
        save(card_art(n), IMAGES, "backgrounds", "%s-%d.png" % (DECK, n))
        # card name labels: a band across a transparent square; _00 is the one shown last
        for suffix, v in [("0", 0.45), ("00", 0.65)]:
            save(name_label(n, v), IMAGES, "pdf", "4000_cardname", "4000_cardname_%d_%s.png" % (n, suffix))
        # card meaning pages, three sets
        for k, (folder, label) in enumerate(MEANING_SETS):
            pages = LONG if (n, k) == (1, 0) else PAGES
            for p in range(1, pages + 1):
                img = page("Card %d" % n, "%s %d/%d" % (label, p, pages),
                           hue(card_hue(n), 0.7, 0.75 - 0.2 * k), hue(card_hue(n), 0.12, 1.0))
                save(img, IMAGES, "pdf", folder, "%s_%d_%d.png" % (folder, n, p))

    # introduction, more-info and about pages: names hold the folder name and sort in page order
    for i, (folder, title) in enumerate(PAGE_FOLDERS):
        pages = LONG if folder == MORE_INFO[0] else PAGES
        for p in range(1, pages + 1):
            img = page(title, "Page %d/%d" % (p, pages), hue(i / float(len(PAGE_FOLDERS)) + 0.05, 0.5, 0.5),
                       (245, 245, 240))
            save(img, IMAGES, "pdf", folder, "%s_%d.png" % (folder, p))


def make_fonts():
    for name in FONT_NAMES:
        shutil.copyfile(FONT_SOURCE, path(ASSETS, "fonts", name + ".ttf"))


def tone(name, f0, f1, secs, rate=8000):
    """A short sine sweep from f0 to f1 Hz with a 10 ms fade in and out."""
    n = int(secs * rate)
    frames, phase = [], 0.0
    for i in range(n):
        f = f0 + (f1 - f0) * i / n
        phase += 2 * math.pi * f / rate
        env = min(1.0, i / (0.01 * rate), (n - 1 - i) / (0.01 * rate))
        frames.append(struct.pack("<h", int(12000 * env * math.sin(phase))))
    with wave.open(path(RES, "raw", name + ".wav"), "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        w.writeframes(b"".join(frames))


def make_res():
    save(block((48, 48), (20, 40, 25), (60, 160, 80), "F", WHITE, inset=4, text_size=30),
         RES, "drawable", "icon.png")
    tone("shuffle", 700, 300, 0.30)     # falling sweep
    tone("cardpick2", 1200, 1200, 0.10)  # short high blip
    tone("sendmail", 500, 1100, 0.35)   # rising sweep


if __name__ == "__main__":
    make_images()
    make_fonts()
    make_res()
