@ParametersAreNonnullByDefault
package com._1c.installer.logging;

import javax.annotation.ParametersAreNonnullByDefault;
