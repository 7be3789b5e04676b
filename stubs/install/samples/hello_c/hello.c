/* Stand-in for a sample program shipped with the vendor's installation: prints a greeting. */

#include <stdio.h>

int main(void)
{
	printf("Hello, World!\n");
	return 0;
}
