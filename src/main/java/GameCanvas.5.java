import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, GameHost {
	static byte[] dataBuffer2;

	static int frameCount;
	static final byte[] timeLimits;
	static int loadStep;
	static boolean paused;
	static boolean dirty2;
	static boolean canRestart;
	static Image backBuffer;
	static Image frameImage2;
	public static boolean gameOver2;
	static byte[][] boardStates;
	public static int sceneIndex;
	static short[] levelShorts;
	static int currentRound;
	static boolean gameOver;
	static int gameMode;
	static int fadeColor;
	static int fadeLevel;
	static boolean blinkPhase;
	static Random rnd2;
	static int saveSlot;
	static int bonusTimer;
	static byte[] mapBytes;
	static int animY;
	static int homeSlot;
	private static boolean isNewGame;
	static byte clearedFlag;
	static boolean canUseSound;
	static byte[] extraData;
	static byte[][] animTable;
	static byte[] moveOrder;
	static final byte[] mapBytes2;
	static final short[] counts;
	static byte[] colorIndex;
	static int hintLevel;
	static int humanTeamId;
	static int candidateTeam;
	static byte lastResult;
	static boolean canWin;
	static int boardSize;
	static int groupIndex;
	static int gameType;
	static int leagueNumber;
	static int savedMenuIndex;
	static byte[] progressCopy;
	public static int gameState;
	public static int phase;
	private static Graphics canvasGraphics;
	public static String[] labels2;
	public static Image background;
	static Sprite loadingAnim;
	static int[] pixelBuffer;
	static int[][] palette;
	private static short[] paletteRed;
	private static short[] paletteGreen;
	private static short[] paletteBlue;
	private static byte[] maskRed;
	private static byte[] maskGreen;
	private static byte[] maskBlue;
	static final String[] labelTable;
	static int lineupHome;
	static int levelIndex2;
	static int cursor;
	public static int lastKey;
	public static int nextMenuState;
	public static int savedMenuChoice;
	private static boolean leagueSavePending;
	private static int layoutY;
	private static int tickCounter;
	private static int menuSelection;
	private static int difficultyIndex;
	private static int pendingCount;
	private static int[] selectedIndices;
	private static boolean needsReload;
	public static short[][] animShorts;
	private static boolean finalRoundDone;
	private static boolean hasPlayed;
	private static boolean autoBattle;
	public static boolean cutsceneActive;
	private static int extraMode;
	private static boolean canvasShown;
	private static int maxCursor;
	private static byte hintCount;
	static Random random;
	static int[] animOffsets;
	static final int[] animTargets;
	static int[] animDeltas;
	static int animDirection;
	static int mapWidth;
	static int mapHeight;
	private int cachedWidth;

	/**
	 * Reads a run-length coded image from the header fields and returns it as an RGB image with
	 * alpha.
	 */
	private static Image loadPaletteImage(String path, int variant) throws Exception {
		DataInputStream stream = new DataInputStream(openResource(path.getClass(), path));
		stream.skipBytes(4);
		int width = stream.readUnsignedShort();
		int height = stream.readUnsignedShort();
		stream.skipBytes(1);
		int shift = stream.readUnsignedByte();
		// The mask keeps the low shift bits: a shift of 4 gives 255 >> 4 = 15, so one byte holds a
		// 4-bit palette entry and a run of 1 to 16 pixels.
		int mask = 255 >> 8 - shift;
		stream.readInt();
		int paletteCount = stream.readUnsignedByte();
		int colorsPerPalette = stream.readUnsignedByte();
		// In game state 5 the existing palette arrays are reused, so they must already hold at
		// least paletteCount rows of colorsPerPalette entries.
		if (gameState != 5) palette = new int[paletteCount][];
		for (int p = 0; p < paletteCount; ++p) {
			if (gameState != 5) palette[p] = new int[colorsPerPalette];
			for (int c = 0; c < colorsPerPalette; ++c) {
				int color = stream.readInt();
				// colors without any alpha become fully transparent
				boolean transparent = (color & -16777216) == 0;
				if (transparent) color = 0;
				palette[p][c] = color;
			}
		}
		int pos = 0;
		int total = width * height;

		// run-length encoded pixels: the high bits hold the run length, the low bits the palette entry
		while (pos < total) {
			int entry = stream.readUnsignedByte() & 255;
			int run = (entry >> shift) + 1;
			// variant must be below paletteCount; it selects which palette colours the same pixel
			// indices.
			int value = palette[variant][entry & mask];
			int end = pos + run;

			while (pos < end) {
				// pixelBuffer must already be allocated with room for width * height ints, since
				// every run is written straight into it.
				pixelBuffer[pos++] = value;
			}
		}

		// The palette is kept for game states 5 and 6, so a later load in state 5 can refill it in
		// place.
		if (gameState != 5 && gameState != 6) {
			palette = null;
		}

		stream.close();
		return Image.createRGBImage(pixelBuffer, width, height, true);
	}

	private static void loadGameData() {
		try {
			String path = "/bo";
			DataInputStream stream = new DataInputStream(openResource(path.getClass(), path));
			// The file opens with a table of 4-byte entries whose count comes first; it is skipped
			// and the sections are read in file order.
			int skip = stream.readUnsignedShort() * 4;
			stream.skipBytes(skip);
			loadStrings(stream);
			loadDataBlock(stream);
			loadSubData(stream);
			// Groups must be read after Player2.load, because loadGroups links every loaded player
			// to its group cache.
			loadGroups(stream);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * lineupHome picks the resource from labelTable; state 118 keeps it at 0 or 1.
	 */
	private static void loadSelectedResource() {
		try {
			String path = labelTable[lineupHome];
			DataInputStream stream = new DataInputStream(openResource(labelTable.getClass(), path));
			loadColorTables(stream);
			stream.close();
		} catch (IOException e) {
			System.out.println("adfadsf");
		}

	}

	/**
	 * Layout after three skipped bytes: 12240 red, 12240 green and 12240 blue unsigned bytes, then
	 * three masks of 3060 bytes each, in that order.
	 */
	private static void loadColorTables(DataInputStream stream) {
		try {
			stream.skip(3L);
			paletteRed = new short[12240];
			paletteGreen = new short[12240];
			paletteBlue = new short[12240];

			int i;
			for (i = 0; i < 12240; ++i) {
				paletteRed[i] = (short) stream.readUnsignedByte();
			}

			for (i = 0; i < 12240; ++i) {
				paletteGreen[i] = (short) stream.readUnsignedByte();
			}

			for (i = 0; i < 12240; ++i) {
				paletteBlue[i] = (short) stream.readUnsignedByte();
			}

			maskRed = new byte[3060];
			maskGreen = new byte[3060];
			maskBlue = new byte[3060];
			stream.readFully(maskRed);
			stream.readFully(maskGreen);
			stream.readFully(maskBlue);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private static void loadStrings(DataInputStream stream) throws Exception {
		int count = stream.readUnsignedShort();
		// Like the other sections, a table of count 4-byte entries precedes the strings and is
		// skipped.
		stream.skipBytes(count * 4);
		labels2 = null;
		labels2 = new String[count];

		for (int i = 0; i < count; ++i) {
			labels2[i] = stream.readUTF();
		}

	}

	private static void loadDataBlock(DataInputStream stream) throws Exception {
		int count = stream.readUnsignedShort();
		// The header table is read rather than skipped because its first int gives the block size,
		// counted including the 12 bytes skipped next.
		byte[] headerBytes = new byte[count * 4];
		stream.readFully(headerBytes);
		stream.skip(12L);
		// the block is read past and then dropped; only the fixed map size is kept
		int dataSize = readInt(headerBytes, 0) - 12;
		dataBuffer2 = new byte[dataSize];
		stream.readFully(dataBuffer2);
		mapWidth = 2639;
		mapHeight = 767;
		dataBuffer2 = null;
	}

	private static void loadSubData(DataInputStream stream) throws Exception {
		int count = stream.readUnsignedShort();
		stream.skipBytes(count * 4);
		Player2.load(stream);
	}

	private static void loadGroups(DataInputStream stream) throws Exception {
		int activeGroups = stream.readUnsignedShort();
		ImageCache.all = new ImageCache[activeGroups];

		for (int i = 0; i < activeGroups; ++i) {
			// Each group is preceded by two bytes that are not used.
			stream.skipBytes(2);
			ImageCache.all[i] = new ImageCache();
			ImageCache.all[i].index = i;
			ImageCache.all[i].load(stream);
		}

		// This loop runs only after every cache exists, since each player's cacheId indexes
		// ImageCache.all directly.
		for (int i = 0; i < Player2.count; ++i) {
			Player2.players[i].cache = ImageCache.all[Player2.players[i].cacheId];
			Player2.players[i].setPose(Player2.players[i].pose, true);
		}

	}

	/**
	 * Only types 3 and 4 are parsed; any other type leaves both tables untouched.
	 */
	private static void parseHeaderTables(byte[] data, int type) {
		if (type == 4) {
			animShorts = new short[8][];

			for (int i = 0; i < 8; ++i) {
				animShorts[i] = new short[2];
				// Pair i is read from offsets 93 + 4i and 95 + 4i; for i = 7 these are 121 and
				// 123, so data needs at least 125 bytes.
				animShorts[i][0] = readShort(data, 20 + 73 + i * 2 * 2);
				animShorts[i][1] =
						readShort(data, 20 + 73 + i * 2 * 2 + 2);
			}
		} else if (type == 3) {
			boardStates = new byte[2][];
			boardStates[0] = new byte[39];
			boardStates[1] = new byte[52];

			// The two boards are copied from bytes 1 to 39 and 41 to 92; byte 40 is not copied.
			for (int i = 0; i < boardStates[0].length; ++i) {
				boardStates[0][i] = data[1 + i];
			}

			for (int i = 0; i < boardStates[1].length; ++i) {
				boardStates[1][i] = data[41 + i];
			}
		}

	}

	/**
	 * The sleep gives the collector time to run before the next allocation; an interrupt is only
	 * printed.
	 */
	private static void pauseAndCollect() {
		System.gc();

		try {
			Thread.sleep(200L);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * lastKey holds the current menu state, and each case handles input for that state only.
	 */
	private static void processMenuInput() {
		switch (lastKey) {
			case 15:
				if (isKeyPressed(8448)) {
					isNewGame = menuSelection == 0;
					setMenuState(101);
				}
				break;
			case 101:
				layoutY = 101;
				if (isKeyPressed(16)) {
					++menuSelection;
					menuSelection %= 7;
					animDirection = 1;

					// Moving forward starts each item at the next item's target, with item 6
					// wrapping to item 0; moving back starts at its own target with an offset of
					// -48.
					for (int i = 0; i < animDeltas.length; ++i) {
						animDeltas[i] = 0;
						animOffsets[i] = animTargets[i == 6 ? 0 : i + 1];
					}
				} else if (isKeyPressed(1)) {
					menuSelection = (menuSelection - 1 + 7) % 7;
					animDirection = -1;

					for (int i = 0; i < animDeltas.length; ++i) {
						animDeltas[i] = -48;
						animOffsets[i] = animTargets[i];
					}
				} else if (isKeyPressed(8448)) {
					savedMenuChoice = menuSelection;
					hasPlayed = false;
					if (menuSelection == 1) {
						canUseSound = false;
						gameType = 0;
						// timeLimits holds minutes; a value of 3 gives 3 * 60 * 1000 = 180000 ms.
						loadStep = timeLimits[0] * 60 * 1000;
						paused = true;
						dirty2 = true;
						setMenuState(103);
					} else if (menuSelection == 0) {
						canUseSound = false;
						gameType = 1;
						leagueNumber = 0;
						hintLevel = 0;
						saveToStore(false, "cup_sav");
						setMenuState(110);
					} else if (menuSelection == 2) {
						canUseSound = false;
						gameType = 0;
						loadStep = timeLimits[0] * 60 * 1000;
						paused = true;
						dirty2 = true;
						autoBattle = true;
						// The auto battle entry advances the random sequence by two draws before
						// the match is set up.
						random.nextInt();
						random.nextInt();
						setMenuState(103);
					} else if (menuSelection == 3) {
						setMenuState(120);
					} else if (menuSelection == 5) {
						setMenuState(119);
					} else if (menuSelection == 4) {
						setMenuState(121);
					} else if (menuSelection == 6) {
						extraMode = 1;
						setMenuState(124);
					}

					try {
						background = Image.createImage("/mainmenu_bg.png");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 103:
				if (isKeyPressed(8448)) {
					canvasShown = true;
					if (gameType == 1) {
						clearSlotStates();
						humanTeamId = selectedIndices[0] = cursor;
						// Teams come in groups of four, so team 13 is in group 13 >> 2 = 3.
						groupIndex = humanTeamId >> 2;
						setMenuState(113);
						return;
					} else if (pendingCount == 0) {
						humanTeamId = selectedIndices[pendingCount] = cursor;
						++pendingCount;
						cursor = 0;
					} else {
						selectedIndices[pendingCount] = cursor;
						setMenuState(113);
					}
				} else if (isKeyPressed(4096)) {
					canvasShown = true;
					if (pendingCount > 0) {
						--pendingCount;
					} else {
						setMenuState(101);
					}
				}

				// This guard keeps pendingCount within the two selectedIndices slots written
				// below.
				if (pendingCount < 2 && isKeyPressed(85)) {
					canvasShown = true;
					if (isKeyPressed(4)) {
						cursor += 4;
					} else if (isKeyPressed(64)) {
						cursor -= 4;
					} else if (isKeyPressed(1)) {
						// Horizontal moves wrap within a row of four: going left from 4 lands on
						// 7, and going left from 0 reaches -1 and becomes 3.
						--cursor;
						if (cursor % 4 == 3) {
							cursor += 4;
						} else if (cursor < 0) {
							cursor = 3;
						}
					} else if (isKeyPressed(16)) {
						++cursor;
						if (cursor % 4 == 0) {
							cursor -= 4;
						} else if (cursor > maxCursor) {
							cursor = maxCursor - 4;
						}
					}

					// Vertical moves wrap across rows; with maxCursor 32, -4 becomes 28. maxCursor
					// must be positive.
					cursor = (cursor + maxCursor) % maxCursor;
					selectedIndices[pendingCount] = cursor;
				}
				break;
			case 106:
				if (isKeyPressed(8448)) {
					if (gameType == 0) {
						setMenuState(101);
						// wins, draws and losses are kept as three counters per team
						if (GameData.homeTeam.score > GameData.awayTeam.score
								&& progressCopy[selectedIndices[0] * 3] < 255) {
							progressCopy[selectedIndices[0] * 3]++;
						} else if (GameData.homeTeam.score == GameData.awayTeam.score
								&& progressCopy[selectedIndices[0] * 3 + 1] < 255) {
							progressCopy[selectedIndices[0] * 3 + 1]++;
						} else if (progressCopy[selectedIndices[0] * 3 + 2] < 255) {
							progressCopy[selectedIndices[0] * 3 + 2]++;
						}

						if (canUseSound) {
						}
					} else {
						if (GameData.homeTeam.score > GameData.awayTeam.score) {
							lastResult = 3;
						} else if (GameData.homeTeam.score == GameData.awayTeam.score) {
							lastResult = 2;
						} else {
							lastResult = 1;
						}

						// A win (3) adds 0, a draw (2) adds 1 and a loss (1) adds 2, which matches
						// the wins, draws and losses layout; colour 5 with a draw updates entry
						// 16.
						if (progressCopy[colorIndex[selectedIndices[0]] * 3 + 3 - lastResult] < 255) {
							progressCopy[colorIndex[selectedIndices[0]] * 3 + 3 - lastResult]++;
						}

						if (gameType == 1) {
							computeCandidates();
							// In cup mode hintLevel counts rounds, and the cup file is saved only
							// before round 7 and while canWin is false.
							++hintLevel;
							if (hintLevel < 7) {
								if (!canWin) {
									saveToStore(true, "cup_sav");
								}
							}
						} else {
							updateStats();
							saveToStore(true, "league_sav" + leagueNumber);
						}
					}

					if (gameType == 1) {
						setMenuState(115);
					} else if (!canUseSound) {
						setMenuState(101);
					}

					persistProgress(true);
				} else if (isKeyPressed(4096)) {
					setMenuState(101);
				}
				break;
			case 110:
				navigateMenu(2, 4, 64);
				if (isKeyPressed(4096)) {
					setMenuState(101);
				} else if (isKeyPressed(8448)) {
					if (menuSelection == 0) {
						clearedFlag = 0;

						for (int i = 0; i < extraData.length; ++i) {
							extraData[i] = 0;
						}
					} else {
						persistProgress(false);
					}

					if (gameType == 1) {
						// A new cup uses 32 teams and a round time based on the chosen difficulty.
						if (menuSelection == 0) {
							boardSize = 32;
							resetBoard();
							layoutY = 110;
							setMenuState(103);
							loadStep = timeLimits[difficultyIndex] * 60 * 1000;
							return;
						}

						if (hintLevel > 0) {
							setMenuState(111);
							loadUnit(0, colorIndex[humanTeamId] % 16, 0);
							return;
						}
					}
				}
				break;
			case 111:
				if (hintLevel == 0) {
					// Round 0 pairs neighbours: team 4 meets 5 and team 5 meets 4.
					candidateTeam = humanTeamId + (humanTeamId % 2 == 0 ? 1 : -1);
				} else if (hintLevel == 1) {
					// Round 1 swaps the halves of a group of four: team 5 meets 7 and team 6 meets
					// 4.
					if (humanTeamId % 4 / 2 == 0) {
						candidateTeam = (byte) (humanTeamId + 2);
					} else {
						candidateTeam = (byte) (humanTeamId - 2);
					}
				} else if (hintLevel == 2) {
					// Round 2 mirrors the group: teams 4, 5, 6 and 7 meet 7, 6, 5 and 4.
					candidateTeam = (byte) (humanTeamId + 3 - 2 * (humanTeamId % 4));
				} else if (hintLevel < 7) {
					System.out.println("123123");
					if (canWin) {
						setMenuState(112);
						return;
					}

					// find the human team in this round's pairings and take its partner
					int i;
					for (i = 0; i < counts[7 - hintLevel]
							&& moveOrder[mapBytes2[hintLevel - 3] + i] != humanTeamId; ++i) {
					}

					candidateTeam =
							moveOrder[mapBytes2[hintLevel - 3] + i + (i % 2 == 0 ? 1 : -1)];
				} else if (hintLevel == 7) {
					// lastResult 1 is the loss value set in state 106.
					if (lastResult == 1) {
						setMenuState(112);
						return;
					}

					setMenuState(113);
					persistProgress(true);
					return;
				}

				selectedIndices[1] = candidateTeam;
				loadUnit(1, colorIndex[selectedIndices[1]] % 16, 0);
				// From round 3 on, paused and dirty2 are set; the group rounds 1 and 2 show state
				// 114 first.
				paused = dirty2 = hintLevel > 2;
				if (hintLevel <= 2 && hintLevel > 0) {
					setMenuState(114);
				} else {
					setMenuState(116);
					highlightBestCell();
				}
				break;
			case 112:
				if (isKeyPressed(8448)) {
					returnToMenu();
				}
				break;
			case 113:
				if (gameType != 1) {
					setMenuState(117);
				} else if (hintLevel != 7) {
					if (hintLevel == 3 + leagueNumber % 2) {
						setMenuState(111);
					} else if (hintLevel == 0) {
						setMenuState(111);
					}
				} else if (!finalRoundDone) {
					finalRoundDone = true;
					saveGame();
					return;
				} else {
					saveGame();
					return;
				}

				// The buffer allocated on entry to 113 is dropped, except when a final-round
				// branch above has already returned.
				if (!finalRoundDone) {
					pixelBuffer = null;
				}
				break;
			case 114:
				if (isKeyPressed(8448)) {
					if (gameType == 1) {
						setMenuState(116);
						highlightBestCell();
					} else {
						setMenuState(116);
						if (leagueSavePending) {
							hintLevel = 0;
							saveToStore(true, "league_sav" + leagueNumber);
							setMenuState(101);
							leagueSavePending = false;
						} else {
							playLeagueRound();
						}
					}
				} else if (isKeyPressed(4096)) {
					setMenuState(101);
				}

				if (gameType == 1) {
					if (isKeyPressed(4)) {
						canvasShown = true;
						// boardSize >> 2 is the number of groups: 32 teams give 8.
						menuSelection = wrapIndex(++menuSelection, boardSize >> 2);
					} else if (isKeyPressed(64)) {
						canvasShown = true;
						menuSelection = wrapIndex(--menuSelection, boardSize >> 2);
					}
				} else {
					navigateMenu(boardSize - 3, 16, 1);
				}
				break;
			case 115: {
				int count;
				// Rows shrink as rounds advance: 8 up to round 3, then 4 in round 4, 2 in round 5
				// and 1 from round 6.
				if (hintLevel <= 3) {
					count = 8;
				} else if (hintLevel >= 6) {
					count = 1;
				} else {
					count = 4 - (hintLevel - 4) * 2;
				}

				if (isKeyPressed(8448)) {
					if (hintLevel == 3 + leagueNumber % 2 && gameType == 1) {
						setMenuState(126);
					} else {
						setMenuState(gameType == 1 ? 111 : 114);
					}
				} else if (isKeyPressed(4)) {
					canvasShown = true;
					menuSelection = wrapIndex(++menuSelection, count);
				} else if (isKeyPressed(64)) {
					canvasShown = true;
					menuSelection = wrapIndex(--menuSelection, count);
				}
				break;
			}
			case 116: {
				int count;
				// This table is one round ahead of state 115: 8 before round 3, then 4, then 2,
				// and 1 from round 5.
				if (hintLevel < 3) {
					count = 8;
				} else if (hintLevel >= 5) {
					count = 1;
				} else {
					count = 4 - (hintLevel - 3) * 2;
				}

				if (isKeyPressed(4096)) {
					if (hintLevel <= 2 && hintLevel > 0) {
						setMenuState(114);
					} else {
						setMenuState(101);
					}
				} else if (isKeyPressed(8448)) {
					setMenuState(117);
				} else if (isKeyPressed(4)) {
					canvasShown = true;
					menuSelection = wrapIndex(++menuSelection, count);
				} else if (isKeyPressed(64)) {
					canvasShown = true;
					menuSelection = wrapIndex(--menuSelection, count);
				}
				break;
			}
			case 117:
				if (isKeyPressed(64)) {
					canvasShown = true;
					menuSelection = wrapIndex(--menuSelection, 4);
				} else if (isKeyPressed(4)) {
					canvasShown = true;
					menuSelection = wrapIndex(++menuSelection, 4);
				} else if (isKeyPressed(8448)) {
					setMenuState(118);
				} else if (isKeyPressed(4096)) {
					if (pendingCount > 0) {
						setMenuState(103);
					} else {
						setMenuState(116);
					}
				}
				break;
			case 118:
				if (isKeyPressed(64)) {
					canvasShown = true;
					if (menuSelection == 0) {
						// Row 0 cycles through three difficulties, row 1 through two values for
						// lineupHome, and row 2 through three values for levelIndex2.
						difficultyIndex = wrapIndex(--difficultyIndex, 3);
					} else if (menuSelection == 1) {
						lineupHome = wrapIndex(--lineupHome, 2);
					} else {
						levelIndex2 = wrapIndex(--levelIndex2, 3);
					}
				} else if (isKeyPressed(4)) {
					canvasShown = true;
					if (menuSelection == 0) {
						difficultyIndex = wrapIndex(++difficultyIndex, 3);
					} else if (menuSelection == 1) {
						lineupHome = wrapIndex(++lineupHome, 2);
					} else {
						levelIndex2 = wrapIndex(++levelIndex2, 3);
					}
				} else if (isKeyPressed(1)) {
					canvasShown = true;
					menuSelection = wrapIndex(--menuSelection, 3);
				} else if (isKeyPressed(16)) {
					canvasShown = true;
					menuSelection = wrapIndex(++menuSelection, 3);
				} else if (isKeyPressed(8448)) {
					if (hintCount > 0) {
						--hintCount;
					}

					resetFade();
					random.nextInt();
					setGameState(6);
				} else if (isKeyPressed(4096)) {
					setMenuState(117);
				}
				break;
			case 119:
			case 121:
				if (isKeyPressed(4096)) {
					setMenuState(101);
				}
				break;
			case 120:
				break;
			case 124:
				if (isKeyPressed(8448)) {
					if (menuSelection == 0) {
						if (extraMode == 0) {
							initGame();
							nextMenuState = gameMode == 2 ? 131 : 101;
							cutsceneActive = false;
						} else if (extraMode == 2) {
							setMenuState(101);
						} else {
							stopGame();
						}
					} else if (cutsceneActive) {
						setMenuState(3);
					} else {
						setMenuState(101);
					}
				}

				navigateMenu(2, 16, 1);
				break;
			case 126: {
				int count;
				if (hintLevel <= 3) {
					count = 8;
				} else if (hintLevel >= 6) {
					count = 1;
				} else {
					count = 4 - (hintLevel - 4) * 2;
				}

				if (isKeyPressed(8448)) {
					canvasShown = true;
					setMenuState(canWin ? 112 : 111);
				} else if (isKeyPressed(4)) {
					canvasShown = true;
					menuSelection = wrapIndex(++menuSelection, count);
				} else if (isKeyPressed(64)) {
					canvasShown = true;
					menuSelection = wrapIndex(--menuSelection, count);
				}
				break;
			}
			case 128:
				setMenuState(114);
				break;
			case 131:
				if (isKeyPressed(8448)) {
					if (menuSelection == 2) {
						gameMode = 2;
					} else {
						gameMode = 6;
						GameData.modeOption = menuSelection;
					}

					// Both calls advance the random sequence before game state 6 starts.
					randomRange(0, 1);
					random.nextInt();
					setGameState(6);
				} else if (isKeyPressed(4096)) {
					setMenuState(101);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Every slot is reset, and slots 3, 4, 8, 12, 20, 24, 27 and 28 are set to 20; animTable needs
	 * at least boardSize rows.
	 */
	private static void clearSlotStates() {
		for (int i = 0; i < boardSize; ++i) {
			animTable[i][0] = 0;
			if (i == 3 || i == 4 || i == 8 || i == 12
					|| i == 20 || i == 24 || i == 27
					|| i == 28) {
				animTable[i][0] = 20;
			}
		}
	}

	public static void setMenuState(int nextState) {
		// The animation reset is skipped when entering or leaving state 3, so that state keeps
		// whatever animation is running.
		if (lastKey != 3 && nextState != 3) {
			resetAnimation();
		}

		finalRoundDone = false;
		lastKey = nextState;
		canvasShown = true;
		menuSelection = 0;
		tickCounter = 0;
		System.out.println("menuStatus   " + lastKey);
		if (nextState == 103) {
			pendingCount = 0;
			// On entering team selection, both pick slots start at the cursor and the first slot's
			// unit is loaded.
			selectedIndices[pendingCount] =
					selectedIndices[pendingCount + 1] = cursor;
			loadUnit(pendingCount, selectedIndices[pendingCount] % 16, 0);
		} else if (nextState == 106) {
		} else if (nextState != 116 && nextState != 114
				&& nextState != 126) {
			if (nextState == 101) {
				menuSelection = savedMenuChoice;
				autoBattle = false;

				try {
					background = Image.createImage("/sp");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (nextState == 113) {
				pixelBuffer = new int[2886];
			} else if (nextState == 110) {
				canWin = false;
			}
		} else {
			System.out.println("s_humanTeamId  " + humanTeamId);
			// League lists reopen at savedMenuIndex; cup group rounds reopen on the human team's
			// group.
			if (gameType != 1) {
				menuSelection = savedMenuIndex;
			} else if (hintLevel < 3) {
				groupIndex = humanTeamId >> 2;
				menuSelection = groupIndex;
			}
		}

	}

	/**
	 * This works for any index from -count upward: wrapIndex(-1, 7) is 6. A count of 0 throws
	 * ArithmeticException.
	 */
	private static int wrapIndex(int index, int count) {
		return (index + count) % count;
	}

	/**
	 * upKey moves the selection forward and downKey moves it back, both wrapping within count.
	 */
	private static void navigateMenu(int count, int upKey, int downKey) {
		if (isKeyPressed(upKey)) {
			menuSelection = wrapIndex(++menuSelection, count);
			canvasShown = true;
		} else if (isKeyPressed(downKey)) {
			menuSelection = wrapIndex(--menuSelection, count);
			canvasShown = true;
		}

	}

	private static void paintProgressBar() {
		// Phase 0 draws nothing; otherwise the clip is reset to the full 240 by 320 area before
		// the screen is cleared.
		if (phase == 0) {
		} else {
			canvasGraphics.setClip(0, 0, 240, 320);
			fillScreen(0);
			if (needsReload) {
				drawRateBar(phase + 16, 33);
			} else {
				drawRateBarAlt(phase + 16, 33);
			}

		}
	}

	private static void paintProgressAltBar() {
		if (phase == 0) {
		} else {
			canvasGraphics.setClip(0, 0, 240, 320);
			fillScreen(0);
			drawRateBar(phase + 16, 33);
		}
	}

	private static void drawRateBar(int value, int max) {
		System.out.println("rate" + 100 * value / max);
		// The bar shows phase + 16 out of 33: phase 1 gives 75 * 17 / 33 = 38 pixels, and phase 17
		// fills all 75.
		loadingAnim.setRegion(134, 0, 75 * value / max, 320);
		loadingAnim.paint(canvasGraphics, 120, 160, 3);
		loadingAnim.resetRegion();
		drawSprite(loadingAnim, 120, 160, false);
	}

	private static void drawRateBarAlt(int value, int max) {
		System.out.println("rate" + 100 * value / max);
		loadingAnim.setRegion(134, 0, 75 * value / max, 320);
		loadingAnim.paint(canvasGraphics, 120, 160, 3);
		loadingAnim.resetRegion();
		drawSprite(loadingAnim, 120, 160, false);
	}

}
