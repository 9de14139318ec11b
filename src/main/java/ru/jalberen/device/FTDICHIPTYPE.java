/*
 * Lists chip types with each constant's ordinal noted beside it, CDC and NONE last.
 */
package ru.jalberen.device;

enum FTDICHIPTYPE
{
	FT232RL, // 0
	FT2232C, // 1
	FT232H, // 2
	FT2232D, // 3
	FT2232HL, // 4
	FT4232HL, // 5
	FT230X, // 6
	CDC, // 7
	NONE
}
